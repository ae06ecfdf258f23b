/*
 * One button of the compare-with-working-tree dialog. When both revisions are commits, its label
 * names the commit it compares with. execute validates the chosen file and stores its relativized
 * path and this button's side on the dialog, then closes the dialog with code 2. The before flag
 * selects the other revision and beforeAvailable, otherwise the primary revision and
 * afterAvailable.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

class CompareButtonAction extends Action {
  private final boolean before;
  final CompareWithWorkingTreeDialog dialog;

  protected CompareButtonAction(CompareWithWorkingTreeDialog dialog, boolean before) {
    this.dialog = dialog;
    this.before = before;

    String label;
    if (dialog.repositoryRevision instanceof CommitHolder && dialog.otherRevision instanceof CommitHolder) {
      CommitHolder primaryMarker = (CommitHolder)dialog.repositoryRevision;
      CommitHolder otherMarker = (CommitHolder)dialog.otherRevision;
      Sha1Digest commitId = before ? otherMarker.getCommitId() : primaryMarker.getCommitId();
      label = "Compare With " + ObjectIds.toShortString(commitId);
    } else {
      // With no other commit, as when the dialog gets a null other revision, the labels fall back
      // to the generic Before and After wording.
      label = before ? "Compare Before" : "Compare After";
    }

    setText(label);
    setEnabled(before ? dialog.beforeAvailable : dialog.afterAvailable);
  }

  @Override protected void execute() {
    try {
      Path file = dialog.fileChooser.getPath();
      // The path is relativized against the dialog's localPath. A null result is treated the same
      // as no file chosen.
      dialog.selectedFile = file != null ? PathConverter.relativize(dialog.localPath, file) : null;
      // Rejects a missing path, one that can't be relativized, or anything that isn't a regular
      // file. The error is shown and the dialog stays open.
      if (file == null || dialog.selectedFile == null || !Files.isRegularFile(file)) {
        throw new FormValidationException(
          dialog.fileChooser.getControl(),
          "sgLogCompareWithWorkingTreeNoFileSelected",
          "No (valid) working tree file selected.",
          "Please select the working tree file that you want to compare with the repository file content."
        );
      }
    } catch (FormValidationException ex) {
      ValidationErrors.show(ex, dialog.getParentSource());
      return;
    }

    // The field receives this button's before flag. CompareWithWorkingTreeTask reads it back
    // through isAfterSelected to choose the left revision.
    dialog.afterSelected = before;
    // Code 2 sets a confirmed compare apart from the Cancel button, which closes with -1.
    dialog.close(2);
  }

}
