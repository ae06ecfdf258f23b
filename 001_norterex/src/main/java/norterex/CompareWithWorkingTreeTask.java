/*
 * Runs the comparison chosen in the dialog. resetCache reads the selected file and side and builds
 * one pair. The pair has a commit revision on the left and the working tree file on the right, and
 * it goes to a new CompareRequestQueue. The constructor only stores the dialog and the context
 * collected by CompareWithWorkingTreeAction.
 */
package norterex;

import java.util.Collections;
import java.util.List;

class CompareWithWorkingTreeTask extends OptionHandler2 {
  final CompareWithWorkingTreeDialog dialog;
  final CommitHolder primaryMarker;
  final Pair pair;
  final CommitHolder secondaryMarker;
  final FsPath repoPath;
  final TaskSubmitter taskSubmitter;
  final DiffService diffService;
  final RepoPaths treeData;
  final RepositoryClientFactory clientFactory;
  final DateFormatProvider dateFormats;
  final EdtExecutor resultSink;

  CompareWithWorkingTreeTask(CompareWithWorkingTreeDialog dialog, CommitHolder primaryMarker, Pair pair, CommitHolder secondaryMarker, FsPath repoPath, TaskSubmitter taskSubmitter, DiffService diffService, RepoPaths treeData, RepositoryClientFactory clientFactory, DateFormatProvider dateFormats, EdtExecutor resultSink) {
    this.dialog = dialog;
    this.primaryMarker = primaryMarker;
    this.pair = pair;
    this.secondaryMarker = secondaryMarker;
    this.repoPath = repoPath;
    this.taskSubmitter = taskSubmitter;
    this.diffService = diffService;
    this.treeData = treeData;
    this.clientFactory = clientFactory;
    this.dateFormats = dateFormats;
    this.resultSink = resultSink;
  }

  @Override protected void resetCache() {
    FsPath selectedFile = dialog.getSelectedFile();
    boolean after = dialog.isAfterSelected();

    CheckoutParams leftIdentity;
    Sha1Digest dialogCommitId = primaryMarker.getCommitId();
    // When isAfterSelected is true and both the pair's path and the secondary commit are known,
    // the left side is that path at that commit. In every other case it is repoPath at the primary
    // commit.
    if (after) {
      FsPath otherRepoPath = pair != null ? (FsPath) pair.first : null;
      Sha1Digest otherCommitId = secondaryMarker != null ? secondaryMarker.getCommitId() : null;
      if (otherRepoPath != null && otherCommitId != null) {
        leftIdentity = new CheckoutParams(otherCommitId, otherRepoPath);
      } else {
        leftIdentity = new CheckoutParams(dialogCommitId, repoPath);
      }
    } else {
      leftIdentity = new CheckoutParams(dialogCommitId, repoPath);
    }

    RevisionSide left = RevisionSide.ofCommit(leftIdentity.getCommitId(), leftIdentity.getPath(), false);
    RevisionSide right = RevisionSide.workingTree(selectedFile);
    List infos = Collections.singletonList(
      new Pair2(left, right)
    );

    // A fresh queue is built for each confirmed compare, and it receives a one-element list.
    CompareRequestQueue queue = new CompareRequestQueue(taskSubmitter);
    queue.enqueue(infos, diffService, treeData, true, clientFactory, dateFormats, resultSink);
  }

}
