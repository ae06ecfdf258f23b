package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Snapshot of a selection. The lists are kept as passed and exposed through unmodifiable views, so
 * callers' later changes to them show through.
 */
public final class BranchesViewSelection
{
  /**
   * EMPTY and BLANK differ only in the last flag: checkInvariant passes for EMPTY and fails for
   * BLANK.
   */
  public static BranchesViewSelection EMPTY = new BranchesViewSelection(
    null,
    Collections.emptyList(),
    null,
    new ItemDistinctList(Collections.emptyList()),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    true
    );

  public static BranchesViewSelection BLANK = new BranchesViewSelection(
    null,
    Collections.emptyList(),
    null,
    new ItemDistinctList(Collections.emptyList()),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    Collections.emptyList(),
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    false,
    false
    );

  private final RepoPaths head;

  private final List refs;
  private final BranchAccess context;
  private final ItemDistinctList refGroup;
  private final List branchRefs;
  private final List stashes;
  private final List commits;
  private final List tagRefs;
  private final List remoteNames;
  private final List extras;
  private final boolean containsBranchRef;
  private final boolean localRefs;

  private final boolean owned;
  private final boolean detached;
  private final boolean merging;
  private final boolean conflicted;
  private final boolean rebasing;
  private final boolean staged;
  private final boolean untracked;
  private final boolean ignored;
  private final boolean modified;
  private final boolean invariant;

  private final List annotations;

  public BranchesViewSelection(final @Nullable RepoPaths head,
                     final @NotNull List refs,
                     final @Nullable BranchAccess context,
                     final @NotNull ItemDistinctList refGroup,
                     final @NotNull List branchRefs,
                     final @NotNull List stashes,
                     final @NotNull List commits,
                     final @NotNull List tagRefs,
                     final @NotNull List remoteNames,
                     final @NotNull List extras,
                     final List annotations,
                     final boolean owned,
                     final boolean detached,
                     final boolean merging,
                     final boolean conflicted,
                     final boolean rebasing,
                     final boolean staged,
                     final boolean untracked,
                     final boolean ignored,
                     final boolean modified,
                     final boolean invariant)
  {
    // Non-empty refs require a head, and a head requires a context. Without refs, getHead and
    // getContext can return null despite their annotations.
    Assertions.assertTrue(refs.size() == 0 || head != null);
    Assertions.assertTrue(head == null || context != null);

    this.head = head;

    this.refs = refs;
    this.context = context;
    this.refGroup = refGroup;
    this.branchRefs = branchRefs;
    this.stashes = stashes;
    this.commits = commits;
    this.tagRefs = tagRefs;
    this.remoteNames = remoteNames;
    this.extras = extras;
    // annotations must not be null, because unmodifiableList rejects null.
    this.annotations = Collections.unmodifiableList(annotations);
    this.owned = owned;
    this.detached = detached;
    this.merging = merging;
    this.conflicted = conflicted;
    this.rebasing = rebasing;
    this.staged = staged;
    this.untracked = untracked;
    this.ignored = ignored;
    this.modified = modified;
    this.invariant = invariant;

    boolean mixedRefs = false;
    boolean localRefs = false;

    // containsBranchRef is set when any ref has a remote, and localRefs when any ref has none.
    for (final BranchNode ref : (List<BranchNode>) refs)
    {
      final boolean remote = ref.getState().hasRemote();

      mixedRefs |= remote;
      localRefs |= !remote;
    }

    this.containsBranchRef = mixedRefs;
    this.localRefs = localRefs;
  }

  public @NotNull RepoPaths getHead()
  {
    return head;
  }

  public @NotNull BranchAccess getContext()
  {
    return context;
  }

  public boolean isSingleRef()
  {
    return refs.size() == 1;
  }

  public @Nullable BranchNode firstRef()
  {
    return (BranchNode) CollectionUtils.getSingleOrNull(refs);
  }

  /**
   * Fails when firstRef returns null.
   */
  public @NotNull BranchNode requireRef()
  {
    return Assertions.requireNotNull(firstRef());
  }

  public List getRefs()
  {
    return Collections.unmodifiableList(refs);
  }

  public @NotNull ItemDistinctList getRefGroup()
  {
    return refGroup;
  }

  /**
   * True when at least one ref has no remote. It does not require both kinds to be present.
   */
  public boolean hasMixedRefs()
  {
    return localRefs;
  }

  public List getBranchRefs()
  {
    return Collections.unmodifiableList(branchRefs);
  }

  public boolean hasRefs()
  {
    return refs.size() > 0;
  }

  public @Nullable BranchNode firstBranchRef()
  {
    return (BranchNode) CollectionUtils.getSingleOrNull(branchRefs);
  }

  public boolean containsBranchRef()
  {
    return containsBranchRef;
  }

  public @NotNull BranchNode requireBranchRef()
  {
    return Assertions.requireNotNull(firstBranchRef());
  }

  public List getExtras()
  {
    return Collections.unmodifiableList(extras);
  }

  public boolean hasSingleBranchRef()
  {
    return branchRefs.size() == 1;
  }

  public List getAnnotations()
  {
    return annotations;
  }

  public boolean hasAnyBranchRef()
  {
    return branchRefs.size() > 0;
  }

  public boolean hasSingleStash()
  {
    return stashes.size() == 1;
  }

  public @Nullable BranchesCommitEntry firstStash()
  {
    return (BranchesCommitEntry) CollectionUtils.getSingleOrNull(stashes);
  }

  public boolean hasStashes()
  {
    return stashes.size() > 0;
  }

  /**
   * Returns default2 when no single commit is found.
   */
  public @Nullable RemoteRefs firstCommitOr(final @Nullable RemoteRefs default2)
  {
    final RemoteRefs commit = (RemoteRefs) CollectionUtils.getSingleOrNull(commits);

    if (commit != null)
      return commit;

    return default2;
  }

  public boolean hasCommits()
  {
    return commits.size() > 0;
  }

  /**
   * True for a selection without repository content (EMPTY or BLANK).
   */
  public boolean isPlaceholder()
  {
    return head == null;
  }

  /**
   * The selected branch nodes and those that the selected group rows stand for: every local branch
   * when the Local Branches row is selected, and the branches of each selected remote row.
   */
  public List getItems()
  {
    final List items = new ArrayList();
    for (final Object item : refGroup.getItems())
    {
      final BranchNode node = (BranchNode) item;
      final CommitRef3 ref = node.getState();
      boolean covered = refs.contains(node) || detached && ref.isBranch();
      for (final RemoteRefs remote : (List<RemoteRefs>) commits)
      {
        covered |= remote.getRefs().contains(ref);
      }

      if (covered)
        items.add(node);
    }

    return items;
  }

  public boolean hasSingleTagRef()
  {
    return tagRefs.size() == 1;
  }

  public @Nullable StashEntry firstTagRef()
  {
    return (StashEntry) CollectionUtils.getSingleOrNull(tagRefs);
  }

  public boolean hasRemoteNames()
  {
    return remoteNames.size() > 0;
  }

  public boolean hasSingleRemoteName()
  {
    return remoteNames.size() == 1;
  }

  public @Nullable ExtendedRefListener firstRemoteName()
  {
    return (ExtendedRefListener) CollectionUtils.getSingleOrNull(remoteNames);
  }

  public @Nullable RemoteRefs firstCommit()
  {
    return (RemoteRefs) CollectionUtils.getSingleOrNull(commits);
  }

  public boolean hasTagRefs()
  {
    return tagRefs.size() > 0;
  }

  public List getTagRefs()
  {
    return Collections.unmodifiableList(tagRefs);
  }

  public boolean hasExtras()
  {
    return extras.size() > 0;
  }

  public boolean isOwned()
  {
    return owned;
  }

  public boolean isDetached()
  {
    return detached;
  }

  public boolean isMerging()
  {
    return merging;
  }

  public boolean isConflicted()
  {
    return conflicted;
  }

  public boolean isRebasing()
  {
    return rebasing;
  }

  public boolean isStaged()
  {
    return staged;
  }

  public boolean isUntracked()
  {
    return untracked;
  }

  public boolean isIgnored()
  {
    return ignored;
  }

  /**
   * True when the Features group row is selected; BranchPanel passes that flag in the rebasing
   * slot.
   */
  public boolean canStartFeature()
  {
    return rebasing;
  }

  /**
   * True when the Hotfixes group row is selected; BranchPanel passes that flag in the staged slot.
   */
  public boolean isMasterBranch()
  {
    return staged;
  }

  /**
   * True when the Releases group row is selected; BranchPanel passes that flag in the untracked
   * slot.
   */
  public boolean canStartRelease()
  {
    return untracked;
  }

  /**
   * True when the Supports group row is selected; BranchPanel passes that flag in the ignored
   * slot.
   */
  public boolean canStartSupport()
  {
    return ignored;
  }

  /**
   * Asserts the constructor's last flag.
   */
  public void checkInvariant()
  {
    Assertions.assertTrue(invariant);
  }

  /**
   * Null unless nothing but one ref is present. Every status flag except owned must be false, and
   * all other lists empty.
   */
  public @Nullable CommitRef3 getSingleBranch()
  {
    if (detached || merging || conflicted || rebasing
      || staged || untracked || ignored || modified
      || commits.size() > 0 || tagRefs.size() > 0
      || stashes.size() > 0 || remoteNames.size() > 0 || extras.size() > 0)
      return null;

    // Exactly one entry across refs and branchRefs. An entry in refs is taken before one in
    // branchRefs.
    if (refs.size() + branchRefs.size() != 1)
      return null;

    BranchNode ref = (BranchNode) CollectionUtils.getSingleOrNull(refs);

    if (ref == null)
      ref = (BranchNode) CollectionUtils.getSingleOrNull(branchRefs);

    return ref != null ? ref.getState() : null;
  }

  public boolean hasAnnotations()
  {
    return annotations.size() > 0;
  }

  /**
   * True when the Local Branches group row is selected; BranchPanel passes that flag in the
   * detached slot.
   */
  public boolean isBranchGroup()
  {
    return detached;
  }

  /**
   * True when the Tags group row is selected; BranchPanel passes that flag in the merging slot.
   */
  public boolean isTagGroup()
  {
    return merging;
  }

  /**
   * True when the Stashes group row or a stash is selected; BranchPanel passes the group flag in
   * the conflicted slot and the selected stashes in tagRefs.
   */
  public boolean canStash()
  {
    return conflicted || tagRefs.size() > 0;
  }

  /**
   * True when a group row is selected: one of the named group rows, or a remote row (the remotes
   * list).
   */
  public boolean isGroup()
  {
    return detached || merging || conflicted || rebasing || staged || untracked || ignored || modified
      || commits.size() > 0;
  }

  /**
   * True when nothing is selected: every list is empty, and neither HEAD nor a group row is
   * selected.
   */
  public boolean isEmpty()
  {
    return getSelectedCount() == 0;
  }

  /**
   * True when more than one item is selected; HEAD and each group row count as one item.
   */
  public boolean isMultiple()
  {
    return getSelectedCount() > 1;
  }

  /**
   * True when exactly one item is selected (a ref, tag, stash, remote row, HEAD or a group row),
   * so an action can act on it; callers then check what kind of item it is.
   */
  public boolean isSelectable()
  {
    return getSelectedCount() == 1;
  }

  private int getSelectedCount()
  {
    int count = refs.size() + branchRefs.size() + stashes.size() + commits.size() + tagRefs.size()
      + remoteNames.size() + extras.size() + annotations.size();

    for (final boolean flag : new boolean[] { owned, detached, merging, conflicted, rebasing, staged,
      untracked, ignored, modified })
    {
      if (flag)
        count++;
    }

    return count;
  }
}
