/*
 * Wraps ModeState with one Focus per section and the latest repository model, turning UI
 * selections and model refreshes into section changes and focus targets. updateFromModel feeds
 * head, branch and change flags into ModeState.refresh. updateSelections, updateUiState and the
 * focus methods read the branch, tag, stash and reflog selections and store foci in focusByMode.
 * Focus updates do nothing until a model is supplied. Most changes dump the full state to the
 * transition logger at debug level.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModeStateManager {
  private static final Logger2 transitionLog = Log.getLogger("norterex.std.mode.transitions");

  private final ModeState state = new ModeState();
  /**
   * Only history, refs, stashes and reflog are ever stored; a null value means that section has no
   * focus.
   */
  private final Map<ViewSection, Focus> focusByMode = new HashMap<>();

  @Nullable private RepositoryModel model;
  /**
   * Head of the last commit list state; it supplies the node set to reveal for the current
   * section.
   */
  @Nullable private CommitNode targetRef;
  @NotNull private RefSelection selections = RefSelection.EMPTY;

  public @NotNull ViewSection getMode() {
    return state.getMode();
  }

  public @Nullable ViewKind getSelectedView() {
    // Consumes the pending view kind, so it returns non-null at most once per setMode call that
    // set a kind.
    return state.consumeViewType();
  }

  public @Nullable ViewSection getTargetMode() {
    return state.getTargetMode();
  }

  public @Nullable CommitRef3 getTargetBranch() {
    return state.getTargetBranch();
  }

  /**
   * Resolves the stored target commit id against the current graph. Returns null without a model,
   * graph or target.
   */
  public @Nullable CommitNode getTargetNode() {
    if (model == null) return null;
    CommitGraph graph = model.getRepository();
    if (graph == null) return null;
    RefWrapper ref = state.getTargetNode();
    return ref != null ? graph.findNode(ref.getRef()) : null;
  }

  /**
   * The working-tree section never has a focus.
   */
  public @Nullable Focus getFocus() {
    ViewSection mode = state.getMode();
    if (mode == ViewSection.wt) return null;
    return focusByMode.get(mode);
  }

  public boolean setMode(@NotNull ViewSection mode,
      @Nullable ViewKind kind) {
    boolean changed = state.setMode(mode, kind);
    logState("setMode");
    return changed;
  }

  /**
   * Records the selected commit and branch or tag, then passes the head to revealNode. The set
   * passed is empty when there is no focus or model for the current section, or when that focus
   * already filters to exactly the head.
   */
  public void updateSelections(@NotNull CommitListState commitState,
      @NotNull RefSelection2 selection,
      @NotNull RefSelection2 otherSelection,
      @NotNull RefSelection stashSelection,
      boolean fromSelections) {
    CommitNode selectedCommit = commitState.firstCommit();
    targetRef = commitState.getHead();

    PullRequestReviewBase branchSelection = selection.getSingleBranch();
    PullRequestReviewBase tagSelection = otherSelection.getSingleBranch();

    RefWrapper commitRef = selectedCommit != null ? new RefWrapper(selectedCommit.getCommitId()) : null;
    CommitRef3 refSelected = branchSelection != null ? branchSelection.getRef() : null;
    CommitRef3 tagSelected = tagSelection != null ? tagSelection.getRef() : null;
    state.updateNode(commitRef, refSelected, tagSelected);

    ViewSection mode = state.getMode();

    Set<RefWrapper> refs = targetRef != null
        ? Collections.singleton(new RefWrapper(targetRef.getCommitId()))
        : Collections.<RefWrapper>emptySet();
    refs = filterNodes(refs, mode);
    revealNode(refs, false);

    // With fromSelections, the remote branch pointing at the selected commit becomes the
    // selection; otherwise the given stash selection is kept.
    selections = fromSelections ? selectionFor(selectedCommit) : stashSelection;

    logState("updateSelections");
  }

  /**
   * Like updateSelections, but it stores the selection through updateTarget (even outside history
   * and refs), rebuilds every section's focus, and always keeps the stash selection.
   */
  public void updateUiState(@NotNull CommitListState commitState,
      @NotNull RefSelection2 selection,
      @NotNull RefSelection2 otherSelection,
      @NotNull RefSelection stashSelection,
      @NotNull ReflogSelection reflogSelection) {
    CommitNode selectedCommit = commitState.firstCommit();
    targetRef = commitState.getHead();

    PullRequestReviewBase branchSelection = selection.getSingleBranch();
    PullRequestReviewBase tagSelection = otherSelection.getSingleBranch();

    RefWrapper commitRef = selectedCommit != null ? new RefWrapper(selectedCommit.getCommitId()) : null;
    CommitRef3 refSelected = branchSelection != null ? branchSelection.getRef() : null;
    CommitRef3 tagSelected = tagSelection != null ? tagSelection.getRef() : null;
    state.updateTarget(commitRef, refSelected, tagSelected);

    updateFocusState(selection, otherSelection, stashSelection, reflogSelection);

    selections = stashSelection;

    logState("updateUiState");
  }

  /**
   * The model is stored even without repo info; in that case the state is not refreshed and
   * nothing is logged.
   */
  public void updateFromModel(@NotNull RepositoryModel repoModel,
      @Nullable ViewSection suppressedMode) {
    this.model = repoModel;

    RepositoryInfo repoInfo = repoModel.getRepoInfo();
    if (repoInfo == null) return;

    CommitGraph graph = repoModel.getRepository();
    CommitNode selectedRef = graph != null ? graph.findNode(repoInfo.getHeadId()) : null;
    CommitRef3 selectedBranch = repoInfo.getHead();
    final Sha1Digest selectedCommitId = repoInfo.getHeadId();
    RepositoryState repoState = repoInfo.getRepoState();

    RefSelector branchData = repoModel.getBranchData();
    // The staged count, local-changes flag and conflict count become refresh's hasRemote, hasLocal
    // and hasStash. Without branch data, all three are false.
    boolean hasRemote = branchData != null && branchData.getStagedCount() > 0;
    boolean hasLocal = branchData != null && branchData.hasLocalChanges();
    boolean hasStash = branchData != null && branchData.getConflictCount() > 0;

    // A null head ref is replaced by CommitRef3.HEAD before refresh compares it with the previous
    // head branch.
    if (selectedBranch == null) {
      selectedBranch = CommitRef3.HEAD;
    }

    RefWrapper commitRef = selectedRef != null ? new RefWrapper(selectedRef.getCommitId()) : null;

    state.refresh(commitRef, selectedBranch, selectedCommitId, repoState, hasRemote, hasLocal,
        hasStash, suppressedMode);

    logState("updateFromModel");
  }

  public void updateFocus(@NotNull RefSelection2 selection,
      @NotNull RefSelection2 otherSelection,
      @NotNull RefSelection stashSelection,
      @NotNull ReflogSelection reflogSelection) {
    updateFocusState(selection, otherSelection, stashSelection, reflogSelection);
    logState("updateFocus");
  }

  /**
   * Builds a fresh focus from the current section's selection with an empty node set. The wt
   * section gets no focus and returns without logging.
   */
  public void setFocus(@NotNull RefSelection2 selection,
      @NotNull RefSelection2 otherSelection,
      @NotNull RefSelection stashSelection,
      @NotNull ReflogSelection reflogSelection) {
    ViewSection mode = getMode();

    Focus newTarget = null;

    // In history, three or more selected refs give no focus because createFocus returns null. The
    // refs branch builds its RefsFocus directly, without that limit.
    if (mode == ViewSection.history) {
      Set<ReferenceItem> selected = selection.getAllRefs();
      if (selected.size() >= 1) {
        newTarget = createFocus(selected, Collections.<RefWrapper>emptySet());
      }
    }
    else if (mode == ViewSection.refs) {
      Set<ReferenceItem> selected = otherSelection.getAllRefs();
      if (selected.size() >= 1) {
        newTarget = new RefsFocus(selected.stream().map(x -> x.getRef()).collect(Collectors.toSet()),
            Collections.<RefWrapper>emptySet(), false);
      }
    }
    else if (mode == ViewSection.stashes) {
      RefDescriptorItem stash = stashSelection.getFirst();
      if (stash != null) {
        newTarget = new StashesFocus(stash.getTarget(),
            Collections.<RefWrapper>emptySet(), false);
      }
    }
    else if (mode == ViewSection.reflog) {
      ReflogEntry reflogEntry = reflogSelection.getFirstEntry();
      if (reflogEntry != null) {
        newTarget = new ReflogFocus(reflogEntry.getCommitId(),
            Collections.<RefWrapper>emptySet(), false);
      }
    }
    else {
      Assertions.assertTrue(mode == ViewSection.wt);
      return;
    }

    storeFocus(mode, newTarget);
    logState("setFocus");
  }

  public void clearTargets() {
    state.clearTarget();
  }

  /**
   * Re-applies the branch filter to the current section's focus with the given nodes and replaces
   * the stored focus. It returns null and changes nothing when there is no model or no focus.
   */
  public @Nullable Focus revealNode(@NotNull Set<RefWrapper> nodes, boolean focusChanged) {
    if (model == null) return null;

    ViewSection mode = getMode();
    Focus current = focusByMode.get(mode);
    if (current == null) return null;

    Focus updated = RepositoryModel.withBranchFilter(current, nodes, focusChanged, model);
    focusByMode.put(mode, updated);

    logState("setNodeToReveal");

    return updated;
  }

  public @NotNull RefSelection getSelections() {
    return selections;
  }

  /**
   * The focus map and ModeState are kept; only the model, head and selections are cleared.
   */
  public void reset() {
    model = null;
    targetRef = null;
    selections = RefSelection.EMPTY;
  }

  /**
   * Returns a one-element selection holding the first remote-state branch item whose target is the
   * selected commit. When several match, iteration order of that set decides which one is chosen.
   */
  private @NotNull RefSelection selectionFor(@Nullable CommitNode selectedCommit) {
    if (model == null) return RefSelection.EMPTY;

    RefSnapshot remoteState = model.getRemoteState();
    if (selectedCommit == null || remoteState == null) return RefSelection.EMPTY;

    Sha1Digest commitId = selectedCommit.getCommitId();
    if (commitId == null) return RefSelection.EMPTY;

    for (RefDescriptorItem branch : (Set<RefDescriptorItem>) remoteState.getBranchItems()) {
      if (Objects.equals(branch.getTarget(), commitId)) {
        List<RefDescriptorItem> branches = Collections.singletonList(branch);
        return new RefSelection(branches);
      }
    }

    return RefSelection.EMPTY;
  }

  /**
   * Rebuilds the foci of all four sections. Each new focus gets its node set from focusNodes, so
   * the current section receives the head while the others keep their previous nodes.
   */
  private void updateFocusState(@NotNull RefSelection2 selection,
      @NotNull RefSelection2 otherSelection,
      @NotNull RefSelection stashSelection,
      @NotNull ReflogSelection reflogSelection) {
    Set<ReferenceItem> refNames = selection.getAllRefs();
    storeFocus(ViewSection.history, refNames.size() >= 1
        ? createFocus(refNames, focusNodes(ViewSection.history)) : null);

    refNames = otherSelection.getAllRefs();
    storeFocus(ViewSection.refs, refNames.size() >= 1
        ? createFocus(refNames, focusNodes(ViewSection.refs)) : null);

    RefDescriptorItem stash = stashSelection.getFirst();
    storeFocus(ViewSection.stashes, stash != null
        ? new StashesFocus(stash.getTarget(), focusNodes(ViewSection.stashes), false) : null);

    ReflogEntry reflogEntry = reflogSelection.getFirstEntry();
    // The reflog focus takes its node set from the reflog section.
    storeFocus(ViewSection.reflog, reflogEntry != null
        ? new ReflogFocus(reflogEntry.getCommitId(), focusNodes(ViewSection.reflog), false) : null);
  }

  /**
   * Does nothing without a model. An existing forced focus is kept when it equals the new target
   * after the filter is re-applied with force, so a refresh that recreates the same focus leaves
   * it in place. A null target removes the focus.
   */
  private void storeFocus(ViewSection mode, @Nullable Focus target) {
    if (model == null) return;

    Focus oldTarget = focusByMode.get(mode);
    if (oldTarget != null && oldTarget.isForce() && target != null &&
        Objects.equals(oldTarget, RepositoryModel.withBranchFilter(target, target.getNodeSet(), true, model))) {
      return;
    }

    focusByMode.put(mode, target);
  }

  private void logState(@NotNull String caption) {
    // Skips building the strings unless debug logging is on.
    if (!transitionLog.isDebugEnabled()) return;

    transitionLog.debug("=============================== " + caption + " ===============================");
    transitionLog.debug("Selected Mode  : " + state.getMode());
    transitionLog.debug("Selected Node  : " + state.getSelectedNode());
    transitionLog.debug("Selected Branch: " + state.getSelectedBranch());
    transitionLog.debug("Target Mode    : " + state.getTargetMode());
    transitionLog.debug("Target Node    : " + state.getTargetNode());
    transitionLog.debug("Target Branch  : " + state.getTargetBranch());
    transitionLog.debug("History Focus  : " + focusByMode.get(ViewSection.history));
    transitionLog.debug("Refs Focus     : " + focusByMode.get(ViewSection.refs));
    transitionLog.debug("Stashes Focus  : " + focusByMode.get(ViewSection.stashes));
    transitionLog.debug("Reflog Focus   : " + focusByMode.get(ViewSection.reflog));
  }

  /**
   * For the current section, the nodes come from the head commit through filterNodes. Other
   * sections reuse their stored focus's node set, or an empty set.
   */
  private @NotNull Set<RefWrapper> focusNodes(@NotNull ViewSection mode) {
    if (mode == state.getMode()) {
      Set<RefWrapper> refs = targetRef != null
          ? Collections.singleton(new RefWrapper(targetRef.getCommitId()))
          : Collections.<RefWrapper>emptySet();
      return filterNodes(refs, mode);
    }

    Focus target = this.focusByMode.get(mode);
    Set<RefWrapper> nodes = target != null ? target.getNodeSet() : Collections.emptySet();
    return nodes;
  }

  /**
   * Returns the input only when a focus and model exist and the focus's filtered refs differ from
   * it. Empty input, a missing focus or model, or equal sets give an empty set; for example, head
   * {A} with a focus already filtering to {A} yields {}.
   */
  private @NotNull Set<RefWrapper> filterNodes(@NotNull Set<RefWrapper> wrappers,
      @NotNull ViewSection mode) {
    if (wrappers.isEmpty()) return Collections.emptySet();

    Focus reveal = focusByMode.get(mode);
    if (reveal == null || model == null) return Collections.emptySet();

    Set<RefWrapper> filteredRefs = model.getFilteredRefs(reveal);
    if (Objects.equals(filteredRefs, wrappers)) return Collections.emptySet();

    return wrappers;
  }

  private @Nullable Focus createFocus(@NotNull Set<ReferenceItem> refNames,
      @NotNull Set<RefWrapper> nodes) {
    // Three or more refs give no focus; one or two become a RefsFocus on their refs.
    if (refNames.size() >= 3) return null;

    return new RefsFocus(refNames.stream().map(x -> x.getRef()).collect(Collectors.toSet()), nodes, false);
  }
}
