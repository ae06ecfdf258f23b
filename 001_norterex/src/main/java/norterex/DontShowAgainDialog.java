/*
 * Lists the files a warning applies to and offers a don't-show-again checkbox; showUnlessDismissed
 * skips the dialog entirely once the flag under the given key is set. The list viewer reports
 * changes back through notifyChanged, which refreshes the warning message and the checkbox state.
 * hasChildShells copies the chosen files and the checkbox state into fields that
 * DialogResultHandler reads afterwards.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for listing files where an exclideable warning needs to be shown.
 */
final class DontShowAgainDialog extends StandardDialog implements ChangeListener2 {
  private final String warningText;
  private final ChangeSet fileSet;
  private Button dontShowCheckbox;
  private ChangeSelectionModel listViewer;
  SelectionInfo selection;
  boolean dontShowAgain;


  public static void showUnlessDismissed(final String category, final String name, final String description, final String message, final String caption,
                                         @NotNull final ChangeSet files, final WindowPlacementProvider owner, final String exclusion, final Image icon,
                                         final ShellScope context, final OptionStore settings, final String key, final Consumer callback) {
    // With the flag set, the callback receives the whole file set rather than a user selection,
    // and no dialog appears.
    if (settings.getFlag(key, false)) {
      // user has dismissed the dialog, so don't show it anymore
      callback.accept(files.toFileList());
    }
    else {
      final DontShowAgainDialog shell = new DontShowAgainDialog(category, name, description, message, caption, files, owner, exclusion, icon, context);
      shell.show(new DialogResultHandler(shell, settings, key, callback));
    }
  }


  private DontShowAgainDialog(@NotNull final String category, @NotNull final String name, @NotNull final String description, @NotNull final String message,
                              @NotNull final String caption, @NotNull final ChangeSet possibleConflicts, @NotNull final WindowPlacementProvider placer,
                              final String id, @NotNull final Image icon, @NotNull final ShellScope context) {
    super(2160, category, description, message, icon, context);

    this.warningText = message;
    this.fileSet = possibleConflicts;

    setTitle(name);
    setMessage(caption);
    setPlacer(id, 500, placer);
  }


  public void onViewerChanged(final ChangeSelectionModel model) {
    // The warning text shows only while the model is empty; null clears it.
    setMessage2(model.isEmpty() ? warningText : null);

    // The checkbox is null until populate has created it, so viewer changes reported before that
    // only update the message.
    if (dontShowCheckbox != null) {
      prepareAndShow();
    }
  }


  @Override
  @NotNull
  protected Control createMainControl(@NotNull final Composite parent) {
    listViewer = new ChangeSelectionModel(ChangeIconProvider.INSTANCE);

    final Control result = listViewer.createControl(200, 300, parent);

    listViewer.setListener(this);
    listViewer.select(fileSet, ChangeFilter.ACCEPT_ALL);

    return result;
  }


  @Override
  protected void populate(@NotNull final ButtonPanel buttonPanel) {
    dontShowCheckbox = buttonPanel.addCheckBox("Don't show again");
    uiTracker.registerControl(dontShowCheckbox);

    // This needs listViewer, so createMainControl must have run before populate.
    prepareAndShow();

    super.populate(buttonPanel);
  }


  @Override
  protected void hasChildShells() {
    // Copied before the superclass step so that DialogResultHandler reads plain fields rather than
    // the widgets.
    selection = listViewer.getSelectedChanges();
    dontShowAgain = dontShowCheckbox.getSelection();

    super.hasChildShells();
  }


  private void prepareAndShow() {
    // The checkbox is usable only when the viewer holds at least as many entries as the file set;
    // otherwise it is also unticked, so a reduced list can't be dismissed for good.
    if (listViewer.size() < fileSet.size()) {
      dontShowCheckbox.setSelection(false);
      dontShowCheckbox.setEnabled(false);
    }
    else {
      dontShowCheckbox.setEnabled(true);
    }
  }


  @Override
  public void notifyChanged(final Object source) {
    // The cast assumes the source is the ChangeSelectionModel registered in createMainControl; any
    // other source throws ClassCastException.
    onViewerChanged((ChangeSelectionModel) source);
  }
}
