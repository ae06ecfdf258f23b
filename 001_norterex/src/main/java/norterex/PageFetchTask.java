/*
 * Option dialog whose close goes through DiscardDialog.confirmDiscard. The request flag, button
 * index and reload setting are handed there, and the base disposeShell runs only through the
 * callback that confirmDiscard receives.
 */
package norterex;

import java.util.function.Consumer;

class PageFetchTask extends OptionDialog {
  final BooleanFlag request;
  final boolean reload;
  final ActionOptions options;
  final ActionContext context;

  PageFetchTask(DiscardChangesAction discard, String title, String message, String affirmText, String option, String cancelText, boolean checked, ShellScope scope, BooleanFlag request, boolean reload, ActionOptions options, ActionContext context) {
    super(title, message, affirmText, option, cancelText, checked, scope);
    this.request = request;
    this.reload = reload;
    this.options = options;
    this.context = context;
  }

  @Override
  protected void disposeShell(int i) {
    // The override does not close the dialog itself. Closing waits for confirmDiscard to call back
    // with an index, run in the executor's shell scope.
    DiscardDialog.confirmDiscard(request, i, reload, (Consumer<Integer>) integer -> fetchPageFromSuper(integer.intValue()), context.getExecutor().getShellScope());
  }

  /**
   * Callback target that closes the dialog through the base class with the index handed back.
   */
  private void fetchPageFromSuper(int i) {
    super.disposeShell(i);
  }
}
