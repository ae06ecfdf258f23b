/*
 * Applies a DontShowAgainDialog's outcome: it records the don't-show-again choice in an option
 * store, then hands the dialog's selection to the caller's callback.
 */
package norterex;

import java.util.function.Consumer;

/**
 * Handler for the DontShowAgainDialog.
 */
class DialogResultHandler extends OptionHandler2 {
  final DontShowAgainDialog dialog;
  final OptionStore preferences;
  final String preferenceKey;
  final Consumer callback;


  DialogResultHandler(final DontShowAgainDialog dlg, final OptionStore settings, final String key, final Consumer handler) {
    dialog = dlg;
    preferences = settings;
    preferenceKey = key;
    callback = handler;
  }


  @Override
  protected void resetCache() {
    // The flag is only ever set to true here, never cleared, and it is written before the callback
    // runs.
    if (dialog.dontShowAgain) {
      preferences.setFlag(preferenceKey, true);
    }

    callback.accept(dialog.selection);
  }
}
