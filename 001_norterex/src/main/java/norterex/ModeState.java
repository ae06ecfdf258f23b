/*
 * Holds the current view section, a one-shot view kind, and a target (section, node, branch) that
 * tells the UI where to jump after a repository refresh. setMode and the update methods record the
 * user's choices. refresh compares the new head, change and stash state with values remembered
 * from the previous refresh, and may switch the section automatically. The last* fields,
 * repoState, targetBranch and targetCommit carry state between refresh calls, so the result of
 * each refresh depends on the calls before it.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModeState {

  /**
   * Starts in the history section.
   */
  private ViewSection mode = ViewSection.history;
  private @Nullable ViewKind viewType;

  private @Nullable CommitRef3 targetBranch;
  private @Nullable Sha1Digest targetCommit;
  private boolean lastPending;
  private boolean lastRemote;
  private boolean lastStashed;
  private RepositoryState repoState;

  private @Nullable RefWrapper selectedNode;
  private @Nullable CommitRef3 selectedBranch;
  private @Nullable ViewSection targetMode;
  private @Nullable RefWrapper targetNode;
  private @Nullable CommitRef3 targetBranchRef;

  public @NotNull ViewSection getMode() {
    return mode;
  }

  /**
   * Returns the pending view kind once and clears it, so a second call returns null until setMode
   * stores another kind.
   */
  public @Nullable ViewKind consumeViewType() {
    ViewKind viewType = this.viewType;
    this.viewType = null;
    return viewType;
  }

  public @Nullable ViewSection getTargetMode() {
    return targetMode;
  }

  public @Nullable CommitRef3 getTargetBranch() {
    return targetBranchRef;
  }

  public @Nullable RefWrapper getTargetNode() {
    return targetNode;
  }

  public boolean setMode(@NotNull ViewSection mode, @Nullable ViewKind viewType) {
    boolean sameMode = this.mode == mode;
    // Returns false only when both section and view kind are unchanged. A kind change within the
    // same section returns true without clearing the target.
    if (sameMode && this.viewType == viewType) return false;

    // Each view kind is allowed only in certain sections; for example, graph is allowed in
    // history, refs, stashes or reflog, and branches only in history or refs. An unknown kind
    // throws BugException.
    if (viewType != null) {
      if (viewType == ViewKind.graph || viewType == ViewKind.graphFiles) {
        Assertions.assertTrue(mode == ViewSection.history || mode == ViewSection.refs
            || mode == ViewSection.stashes || mode == ViewSection.reflog);
      }
      else if (viewType == ViewKind.branches) {
        Assertions.assertTrue(mode == ViewSection.history || mode == ViewSection.refs);
      }
      else if (viewType == ViewKind.commit || viewType == ViewKind.wtFiles) {
        Assertions.assertTrue(mode == ViewSection.wt);
      }
      else {
        throw new BugException();
      }
    }

    this.viewType = viewType;

    if (sameMode) return true;

    this.mode = mode;
    // Switching sections drops any pending target section, node and branch.
    clearTarget();

    return true;
  }

  public void updateNode(@Nullable RefWrapper selectedNode,
      @Nullable CommitRef3 selectedBranch,
      @Nullable CommitRef3 selectedTag) {
    CommitRef3 currentBranch;
    // The remembered branch follows the branch list in history and the tag list in refs. Other
    // sections leave the selection untouched.
    if (this.mode == ViewSection.history) currentBranch = selectedBranch;
    else if (this.mode == ViewSection.refs) currentBranch = selectedTag;
    else return;

    if (Objects.equals(this.selectedNode, selectedNode) && Objects.equals(this.selectedBranch, currentBranch)) return;

    this.selectedNode = selectedNode;
    this.selectedBranch = currentBranch;
  }

  /**
   * Unlike updateNode, this always stores the node, even outside history and refs.
   */
  public void updateTarget(@Nullable RefWrapper selectedNode,
      @Nullable CommitRef3 selectedBranch,
      @Nullable CommitRef3 selectedTag) {
    this.selectedNode = selectedNode;

    if (this.mode == ViewSection.history) this.selectedBranch = selectedBranch;
    else if (this.mode == ViewSection.refs) this.selectedBranch = selectedTag;
  }

  public void refresh(@Nullable RefWrapper selectedNode,
      @Nullable CommitRef3 selectedBranch, @Nullable Sha1Digest selectedCommitId,
      @NotNull RepositoryState repoState,
      boolean hasRemote, boolean hasLocal,
      boolean hasStash,
      @Nullable ViewSection suppressedMode) {
    Assertions.assertTrue(selectedNode == null || Objects.equals(selectedNode.getRef(), selectedCommitId));

    // pending counts local or staged changes, plus any repository state other than NORMAL,
    // BISECTING or REBASING. remote is the hasLocal flag and drives the first switch below.
    boolean pending = hasPendingChange(hasRemote, hasLocal, repoState);
    boolean remote = hasLocal;
    boolean hadPending = lastPending || lastStashed;
    boolean hasPending = pending || hasStash;
    boolean branchChanged = !Objects.equals(selectedBranch, targetBranch);
    boolean commitChanged = !Objects.equals(selectedCommitId, targetCommit);

    // An explicit suppressedMode wins. Otherwise, local changes appearing since the last refresh
    // force the working-tree section, while local changes that were already there leave the choice
    // open.
    ViewSection newMode = null;
    if (suppressedMode != null) {
      newMode = suppressedMode;
    }
    else if (remote && !lastRemote) {
      newMode = ViewSection.wt;
    }
    else if (remote) {
      // suppressed
    }
    else {
      // Example: the previous refresh had no pending work or stash and a stash now exists, so
      // hadPending is false, hasPending is true, and the section becomes wt. With pending work
      // already present, wt is re-chosen only when the branch moved but the commit did not.
      if (hasPending) {
        if (!hadPending) {
          newMode = ViewSection.wt;
        }
        else if (this.mode == ViewSection.wt && branchChanged && !commitChanged) {
          newMode = ViewSection.wt;
        }
      }
      else {
        // When pending work disappears, history is chosen, except while rebasing. During a rebase,
        // history is chosen only when the head commit moves between two rebasing refreshes.
        if (hadPending && repoState != RepositoryState.REBASING) {
          newMode = ViewSection.history;
        }
        else if (repoState == RepositoryState.REBASING && this.repoState == RepositoryState.REBASING && commitChanged) {
          newMode = ViewSection.history;
        }
      }
    }

    // Saved so that the next refresh can detect transitions.
    lastPending = pending;
    lastRemote = remote;
    this.lastStashed = hasStash;
    this.repoState = repoState;

    // These compare the user's selection with the previous head branch and commit (not yet
    // overwritten), and with the new head.
    boolean sameBranch = Objects.equals(this.selectedBranch, targetBranch);
    boolean sameBranch2 = Objects.equals(this.selectedBranch, selectedBranch);
    boolean sameCommit = this.selectedNode != null && Objects.equals(this.selectedNode.getRef(), targetCommit);
    boolean sameNodeRef = this.selectedNode != null && Objects.equals(this.selectedNode.getRef(), selectedCommitId);
    // A branch change always yields a section (history by default). It copies the new head into
    // the target when the selection matched the old or new branch, or when the current section is
    // not history and the new one is history or wt.
    if (branchChanged) {
      if (newMode == null) newMode = ViewSection.history;
      if ((sameBranch || sameBranch2 || this.mode != ViewSection.history &&
          (newMode == ViewSection.history || newMode == ViewSection.wt))) {
        targetBranchRef = selectedBranch;
        targetNode = selectedNode;
      }
    }
    else if (this.mode == ViewSection.wt && newMode == ViewSection.history && commitChanged) {
      targetBranchRef = selectedBranch;
      targetNode = selectedNode;
    }
    // If the selected node sits on the old or new head commit and the commit moved, the target
    // node follows the new head.
    if (sameCommit || sameNodeRef) {
      if (commitChanged) targetNode = selectedNode;
    }

    targetBranch = selectedBranch;
    targetCommit = selectedCommitId;

    // A switch to history is applied only from wt or refs. From stashes or reflog the section
    // stays, although the target fields above may already have changed.
    if (newMode == null) return;
    if (newMode == mode) return;
    if (newMode == ViewSection.history && this.mode != ViewSection.wt && this.mode != ViewSection.refs) return;

    // Applying a switch clears the view kind and records the new section as the target.
    mode = newMode;
    viewType = null;
    targetMode = newMode;
  }

  public void clearTarget() {
    targetMode = null;
    targetNode = null;
    targetBranchRef = null;
  }

  @Nullable RefWrapper getSelectedNode() {
    return selectedNode;
  }

  @Nullable CommitRef3 getSelectedBranch() {
    return selectedBranch;
  }

  /**
   * Any repository state outside NORMAL, BISECTING and REBASING counts as pending, even with no
   * local or staged changes.
   */
  private static boolean hasPendingChange(boolean hasRemote, boolean hasLocal, @NotNull RepositoryState repoState) {
    return hasLocal || hasRemote ||
        repoState != RepositoryState.NORMAL && repoState != RepositoryState.BISECTING
            && repoState != RepositoryState.REBASING;
  }
}
