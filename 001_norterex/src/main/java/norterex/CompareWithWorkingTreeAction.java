/*
 * Opens a compare between a changed file from the selected commit and a file in the working tree.
 * The action is enabled only when the selection has a node and findRef yields a change. performOn
 * hands that change and the selection's repository to the static compareWorkingTree. That method
 * works out which sides exist, maps the repository path to a local path, and shows the dialog with
 * a CompareWithWorkingTreeTask holding everything needed to queue the diff.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class CompareWithWorkingTreeAction extends RefActionBase {
  private final TaskSubmitter taskSubmitter;
  private final RepositoryClientFactory clientFactory;
  private final EdtExecutor resultSink;
  private final DiffService diffService;
  private final DateFormatProvider compareTarget;
  private final ShellScope conflictHandler;

  public CompareWithWorkingTreeAction(LogWindowSelection selection, TaskSubmitter taskSubmitter, RepositoryClientFactory clientFactory, DiffService diffService, DateFormatProvider compareTarget, @NotNull EdtExecutor resultSink, ShellScope conflictHandler) {
    super(selection);

    this.taskSubmitter = taskSubmitter;
    this.clientFactory = clientFactory;
    this.diffService = diffService;
    this.compareTarget = compareTarget;
    this.resultSink = resultSink;
    this.conflictHandler = conflictHandler;

    init();
  }

  protected boolean isEnabledFor(@NotNull LogWindowSelection selection) {
    if (selection.hasNode(true)) {
      ChangeStatusInfo ref = findRef(selection);
      return ref != null;
    }

    return false;
  }

  @Override protected void performOn(@NotNull ChangeStatusInfo change, LogWindowSelection selection) {
    compareWorkingTree(
      change, selection.getRepository(false),
      taskSubmitter, diffService, clientFactory, compareTarget, resultSink, conflictHandler
    );
  }

  @Override protected boolean doAccept(@NotNull CommandAwareComponent k) {
    return isEnabledFor((LogWindowSelection) k);
  }

  public static void compareWorkingTree(@NotNull ChangeStatusInfo change, @NotNull RepoPaths treeData, TaskSubmitter taskSubmitter, DiffService diffService, RepositoryClientFactory clientFactory, DateFormatProvider dateFormats, EdtExecutor resultSink, ShellScope conflictHandler) {
    FileChangeKind changeKind = change.getChangeKind();

    // An ADDED file gets before false and after true, and a DELETED file the reverse. Any other
    // kind has both, and the dialog asserts at least one is true.
    boolean beforeAvailable = changeKind != FileChangeKind.ADDED;
    boolean afterAvailable = changeKind != FileChangeKind.DELETED;

    FsPath repoPath = change.getRef();
    Path localPath;
    try {
      // If the path can't be mapped, the error goes to showErrorLater and the method returns
      // without opening a dialog.
      localPath = treeData.toPath(repoPath);
    } catch (InvalidFsPathException ex) {
      CommandErrors.showErrorLater(ex, false, conflictHandler);
      return;
    }

      // The change's kind is treated as the commit the file was taken from, and the pair's second
      // element as the other commit, when a pair exists.
      CommitHolder primaryMarker = (CommitHolder)change.getKind();
      Pair pair = ChangeStatusInfo.pairOf(change);
      CommitHolder secondaryMarker = pair != null ? (CommitHolder)pair.second : null;
      // A rename becomes the dialog's sameCommit flag. With it, the message offers plain
      // Before/After instead of two commit ids.
      boolean sameCommit = change.isRenamed();
      // The other commit reaches the dialog only when the change has no source. Otherwise it is
      // null, which also gives the buttons their generic labels.
      CommitHolder otherMarker = change.getSource() != null ? null : secondaryMarker;

      CompareWithWorkingTreeDialog dlg =
        new CompareWithWorkingTreeDialog(beforeAvailable, afterAvailable, treeData.getRootPath(), localPath, primaryMarker, otherMarker, sameCommit, conflictHandler);
      // secondaryMarker still goes to the task unchanged, so the task can pick the other commit
      // even when the dialog shows none.
      dlg.show(new CompareWithWorkingTreeTask(dlg, primaryMarker, pair, secondaryMarker, repoPath, taskSubmitter, diffService, treeData, clientFactory, dateFormats, resultSink));
  }

}
