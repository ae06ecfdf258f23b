/*
 * Asks which repository side to compare with and which working tree file to use. Its
 * package-visible fields are shared with CompareButtonAction, which reads availability, revisions,
 * localPath and the chooser. The buttons write selectedFile and afterSelected, which
 * CompareWithWorkingTreeTask reads back through the getters. The message is built from the
 * available sides and revisions before construction, and the chooser is created in
 * createMainControl.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareWithWorkingTreeDialog extends StandardDialog {
  final boolean beforeAvailable;
  final boolean afterAvailable;
  /**
   * Holds the root that chosen files are relativized against. CompareWithWorkingTreeAction passes
   * the repository root here.
   */
  final Path localPath;
  /**
   * Where the chooser starts: the local path mapped from the changed repository file.
   */
  private final Path initialPath;

  /**
   * Assigned in createMainControl, so it is null until the dialog's controls exist.
   */
  FileChooserField fileChooser;

  final FileLocation repositoryRevision;
  final FileLocation otherRevision;
  /**
   * Written by a compare button before validation. It can therefore be null or hold a path from a
   * rejected attempt.
   */
  FsPath selectedFile;
  boolean afterSelected;

  public CompareWithWorkingTreeDialog(boolean beforeAvailable, boolean afterAvailable, Path localPath, Path initialPath, @NotNull FileLocation repositoryRevision, @Nullable FileLocation otherRevision, boolean sameCommit, @NotNull ShellScope conflictHandler) {
    super(
      268437616, "sgLogCompareWithWorkingTree", "Compare repository file with local file",
      buildMessage(beforeAvailable, afterAvailable, repositoryRevision, otherRevision, sameCommit),
      conflictHandler
    );
    // At least one side must exist, or neither compare button could be enabled.
    Assertions.assertTrue(beforeAvailable || afterAvailable);

    this.beforeAvailable = beforeAvailable;
    this.afterAvailable = afterAvailable;
    this.localPath = localPath;
    this.initialPath = initialPath;
    this.repositoryRevision = repositoryRevision;
    this.otherRevision = otherRevision;

    setMessage2(HistoryLabels.getCompareWithWorkingTreeText());
  }

  @Override protected void populate(@NotNull ButtonPanel panel) {
    // Both buttons are always added; each enables itself from beforeAvailable or afterAvailable.
    Button compareBefore = panel.addButton(new CompareButtonAction(this, true), ButtonKind.AFFIRMATION);
    Button compareAfter = panel.addButton(new CompareButtonAction(this, false), ButtonKind.AFFIRMATION);
    panel.addButton(new CloseAction2(this, UiStrings.cancelLabel(), -1), ButtonKind.CANCEL);

    uiTracker.track(compareBefore);
    uiTracker.track(compareAfter);
    // Compare After is the default unless it is disabled, as for a deleted file. Then Compare
    // Before is the default.
    setDefaultButton(compareAfter.isEnabled() ? compareAfter : compareBefore);
  }

  @NotNull @Override protected Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    fileChooser = FileChooserField.createTextChooser(
      "Working Tree File", FileDialogLauncher.forOpening(null, new FileOpenAcceptFilter("Select Local File"), "Select Local File"),
      this.getParentSource(), panel
    );
    fileChooser.setPath(initialPath);
    fileChooser.setTracker(uiTracker);
    LayoutBuilder.of(panel).add(
      LayoutBuilder.centeredRow(panel)
        .add(fileChooser)
    );

    return panel;
  }

  @Override protected void focusFirstControl() {
    fileChooser.activate();
  }

  public boolean isAfterSelected() {
    return afterSelected;
  }

  @NotNull public FsPath getSelectedFile() {
    return selectedFile;
  }

  @NotNull private static String buildMessage(boolean beforeAvailable, boolean afterAvailable, @NotNull FileLocation repositoryRevision, @Nullable FileLocation otherRevision, boolean sameCommit) {
    String selectInfo;
    if (beforeAvailable && afterAvailable) {
      // Generic wording when there is no other commit or the change is a rename. Otherwise it
      // names the other commit first, then the primary one, by short id.
      if (otherRevision == null || sameCommit) {
        selectInfo = "Select whether to compare with the repository file as it was Before or After the selected commit.";
      } else {
        selectInfo = "Select whether to compare with the repository file as it was at commit "
          + ObjectIds.toShortString(((CommitHolder)otherRevision).getCommitId()) + " or "
          + ObjectIds.toShortString(((CommitHolder)repositoryRevision).getCommitId()) + ".";
      }
    } else {
      // With only one side there is nothing to choose, so the text only asks for the local file.
      selectInfo = "Select the local file to compare to.";
    }

    return selectInfo;
  }

}
