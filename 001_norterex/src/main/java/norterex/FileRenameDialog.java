/*
 * Rename dialog for a repository path: the field starts with the old path and its base name
 * preselected, and any text that FsPath.isValid rejects fails validation.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Dialog for file rename operations.
 */
class FileRenameDialog extends AbstractRenameDialog {
  protected FileRenameDialog(final String oldName, final String type, final boolean caseRename, final ShellScope shell) {
    super(oldName, "sgRenameFile", "Move or Rename", "Move or Rename the " + type, "Enter the new path and name of the " + type + '.', caseRename, shell);
  }


  @Override
  protected TextField createNameField(final String oldName, final Composite parent) {
    final TextField result = TextField.create("Path", parent);

    result.setVisibleChars(30);
    result.setText(oldName);
    final int nameStart = oldName.lastIndexOf('/') + 1;
    final int extStart = oldName.lastIndexOf('.');
    result.selectRange(nameStart, (extStart > nameStart ? extStart : oldName.length()));

    return result;
  }


  @Override
  protected void validate(@NotNull final String newName, @NotNull final String oldName) throws ValidationException {
    if (!FsPath.isValid(newName)) {
      throw new ValidationException("No valid path specified.");
    }
  }
}
