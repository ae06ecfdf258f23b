/*
 * Dialog that lists a change set for removal, with a checkbox for also deleting the local files.
 * It shows an error while nothing is selected and copies the selection and the checkbox state into
 * fields when hasChildShells runs. It saves the checkbox state as a preference when the shell is
 * disposed. RemoveFilesConfirmCallback reads the copied fields afterwards.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class RemoveDialog extends StandardDialog implements ChangeListener2 {
  private final ChangeSet selection;
  private final Preferences preferences;
  private ChangeSelectionModel fileTree;
  private CheckBoxField deleteLocalFilesCheckBox;
  private boolean deleteLocalFiles;
  private SelectionInfo selectedFiles;

  public RemoveDialog(@NotNull ChangeSet selection, @NotNull Preferences preferences, @NotNull WindowPlacementProvider placer, @NotNull ShellScope shellScope) {
    super(268437616, "sgRemove", "Remove files from the repository", "Select the files you want to remove from the repository or working tree (stopped from tracking).", Icons.getRemoveImage(), shellScope);
    this.selection = selection;
    this.preferences = preferences;
    this.setTitle(RemoveStrings.getRemoveLabel());
    this.getLogger().setText(RemoveStrings.getConfirmLabel());
    this.setPlacer("git.remove", 500, placer);
  }

  public void onSelectionChanged(ChangeSelectionModel model) {
    // A null error message clears the error, so the message shows only while the selection is
    // empty.
    this.setErrorMessage(model.isEmpty() ? "Select at least one file to remove from the repository." : null);
  }

  @Override
  @NotNull
  protected Control createMainControl(@NotNull Composite composite) {
    Composite panel = WidgetFactory.createPanel(composite);
    this.fileTree = new ChangeSelectionModel(ChangeIconProvider.INSTANCE);
    Control control = this.fileTree.createControl(200, 400, panel);
    this.deleteLocalFilesCheckBox = new CheckBoxField(RemoveStrings.getDeleteLocalFilesLabel(), panel);
    this.fileTree.select(this.selection, ChangeFilter.ACCEPT_ALL);
    // If any selected change has a MISSING work tree status, the box is forced off and disabled.
    // Otherwise it starts from the stored preference, which is false when unset.
    if (this.selection.matchesAny(Collections.singleton(WorkTreeFileStatus.MISSING))) {
      this.deleteLocalFilesCheckBox.setEnabled2(false);
      this.deleteLocalFilesCheckBox.setChecked(false);
    }
    else {
      this.deleteLocalFilesCheckBox.setEnabled2(true);
      this.deleteLocalFilesCheckBox.setChecked(this.preferences.getBoolean("git.remove.deleteLocalFile", false));
    }

    this.fileTree.setListener(this);
    // Called once directly so that the error message matches the initial selection before any
    // change notification arrives.
    this.onSelectionChanged(this.fileTree);
    this.deleteLocalFilesCheckBox.bind(this.uiTracker);
    LayoutBuilder layout = LayoutBuilder.create(panel);
    layout.addControl(control);
    layout.finish();
    layout.add(this.deleteLocalFilesCheckBox);

    return panel;
  }

  @Override
  protected void hasChildShells() {
    // The values are copied here so that the getters never read the widgets.
    this.selectedFiles = this.fileTree.getSelectedChanges();
    this.deleteLocalFiles = this.deleteLocalFilesCheckBox.isChecked();
    super.hasChildShells();
  }

  @Override
  protected void disposeShell(int actionId) {
    // Stored for every action id, including a forced-off false, so the next dialog starts from the
    // last state.
    this.preferences.putBoolean("git.remove.deleteLocalFile", this.deleteLocalFilesCheckBox.isChecked());
    super.disposeShell(actionId);
  }

  public SelectionInfo getSelectedFiles() {
    // Null until hasChildShells has run.
    return this.selectedFiles;
  }

  public boolean isDeleteLocalFiles() {
    return this.deleteLocalFiles;
  }

  @Override
  public void notifyChanged(Object o) {
    this.onSelectionChanged((ChangeSelectionModel) o);
  }
}
