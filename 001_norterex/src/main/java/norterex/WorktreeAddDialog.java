/*
 * Dialog asking for the branch and directory of a new worktree. Branches are sorted by display
 * name, and each change of branch proposes a sibling directory of the repository named after the
 * repository and the branch leaf name. checkEditor vetoes a missing directory or one related to
 * the repository directory, while hasChildShells turns away a file or a non-empty directory with a
 * warning. Only an acceptable path lets the base dialog complete, after which the getters hold the
 * result.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user specify a branch and directory for a new worktree.
 */
final class WorktreeAddDialog extends ConfigurableDialog implements EditorChecker {
  private final List branches;
  private final Path repoDir;

  /**
   * Branch passed in as current, or null; its leaf name is stripped from the repository directory
   * name when a new directory is proposed.
   */
  private final CommitRef3 sourceBranch;
  private ChoiceField branchBox;
  private DirectoryChooserField directoryField;

  // State afterwards
  private Path worktreePath;
  private CommitRef3 selectedBranch;

  public WorktreeAddDialog(Set allRefs, @Nullable CommitRef3 currentBranch, Path repoDir,
      WindowPlacementProvider placer, @NotNull ShellScope nesting) {
    super(268437616, "sgWorktreeAdd", "Create another worktree from this repository",
        "Select the branch and directory to use for the new worktree.", nesting);

    this.sourceBranch = currentBranch;
    this.repoDir = repoDir;

    var comparator = Comparators.of((Function<CommitRef3, String>) CommitRef3::getDisplayName);
    branches = CollectionUtils.sortedCopy(allRefs, comparator);

    setTitle("Add Worktree");
    setPlacer("worktree.add", placer);
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    // Only the directory text field is checked here; the branch choice has no check.
    if (editor == directoryField.getTextField()) {
      Path path = directoryField.getSelectedPath();
      if (path == null) {
        throw new ValidationException();
      }

      // Rejects the path when FileUtils2.isAncestorOrSelf relates it to repoDir, which includes
      // the repository directory itself.
      if (FileUtils2.isAncestorOrSelf(path, repoDir)) {
        throw new ValidationException("The directory must not be inside '" + PathAliases.replaceAliases(repoDir) + "'.");
      }
    }
  }

  @Override
  protected @NotNull Control createMainControl(@NotNull Composite parent) {
    Composite panel = WidgetFactory.createPanel(parent);

    branchBox = new BranchChoiceField(this, "Branch", panel);
    branchBox.setItems(branches);

    directoryField = DirectoryChooserField.createText("Directory", true, "Select the Working Tree directory.",
        getParentSource(), panel);
    directoryField.setInitialPath(repoDir);
    ((TextField) directoryField.getTextField()).finish();

    registerChecker(getEditorRegistrar());
    // The listener is registered and then called once at once, so the proposed directory matches
    // the initially selected branch.
    branchBox.addListener(nc -> updateDirectory());

    updateDirectory();

    final var assigner = MnemonicAssigner.create();
    directoryField.attachTo(assigner);
    assigner.assign();

    // Setup layout
    GridBuilder grid = GridBuilder.of(panel);
    grid.setMargins();
    grid.setHorizontalSpacing();
    grid.setVerticalSpacing();

    grid.placeAt(branchBox.getModel(), grid.currentRow(), 0);
    grid.endRow();

    grid.place(directoryField, grid.currentRow(), 0);

    return panel;
  }

  @Override
  protected void hasChildShells() {
    // Path and branch are stored before any check, so the getters report them even when a warning
    // keeps the dialog open.
    worktreePath = directoryField.getSelectedPath();
    selectedBranch = (CommitRef3) branchBox.getSelectedItem();
    if (worktreePath == null) {
      return;
    }

    // A file or a non-empty directory only brings up a warning; since super.hasChildShells is
    // skipped, the dialog stays open.
    if (Files.isRegularFile(worktreePath)) {
      MessageDialog2
          .warn("sgWorktreeAddNoDirectory", getTitle(), "You've specified a file instead of a directory.",
              "You need to specify a directory that either does not exist or is completely empty.", false, getParentSource())
          .show(OptionHandler.NO_OP);
    }
    else if (!FileUtils2.isTreeEmpty(worktreePath)) {
      MessageDialog2
          .warn("sgWorktreeAddDirectoryAlreadyExists", getTitle(), "The specified directory already exists.",
              "You need to specify a directory that either does not exist or is completely empty.", false, getParentSource())
          .show(OptionHandler.NO_OP);
    }
    else {
      super.hasChildShells();
    }
  }

  public Path getWorktreePath() {
    return worktreePath;
  }

  public CommitRef3 getSelectedBranch() {
    return selectedBranch;
  }

  private void registerChecker(CheckerRegistry opts) {
    opts.registerCheckingEditor(directoryField.getTextField(), this);
  }

  private void updateDirectory() {
    // A repository at a filesystem root has no parent, so no directory is proposed.
    Path parent = repoDir.getParent();
    if (parent == null) {
      return;
    }

    String repoFileName = PathUtils.getName(repoDir);
    if (sourceBranch != null) {
      String branchLeaf = sourceBranch.getLeafName();
      // Example: repoDir proj-main with source leaf main leaves 5 characters, the loop drops the
      // '-' before main, and repoFileName becomes proj.
      if (repoFileName.endsWith(branchLeaf)) {
        // Try to remove already unified separators
        int remainingLength = repoFileName.length() - branchLeaf.length();
        while (remainingLength > 0 && isSeparatorAt(repoFileName, remainingLength)) {
          remainingLength--;
        }

        repoFileName = repoFileName.substring(0, remainingLength);
      }
    }

    int remainingLength = repoFileName.length();
    // isSeparatorAt looks at the character before the index, so this tests the last character:
    // proj becomes proj-, while an empty name or one ending in '-', '_' or '.' stays as it is.
    if (remainingLength > 0 && !isSeparatorAt(repoFileName, remainingLength)) {
      // Unify missing separator
      repoFileName += "-";
    }

    // Continuing the example, branch leaf feature gives the sibling directory proj-feature.
    Path newDirectory = PathUtils.resolveChildOrNull(parent, repoFileName +
        ((CommitRef3) branchBox.getSelectedItem()).getLeafName());
    directoryField.setPath(newDirectory);
  }

  private boolean isSeparatorAt(String name, int index) {
    // Checks name[index - 1] against '-', '_' and '.', so index must be at least 1.
    return "-_.".indexOf(name.charAt(index - 1)) >= 0;
  }
}
