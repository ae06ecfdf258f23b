/*
 * Bundles one snapshot of a repository's refs, branches, commits, tags and stashes with its
 * RemoteConfig, GitFlowConfig, TagGroupingConfig and BranchStateMap settings, plus an optional
 * callback. Every field is final and set once in the constructor. Afterwards the getters only read
 * the fields, and they hand out the lists as read-only views.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchContent implements SourceSelection {
  private final RepoPaths repository;
  private final List refList;
  private final List commitList;

  @NotNull
  private final BranchState2 hiddenList;
  private final List branchList;
  private final List tagList;
  private final List stashList;
  private final RemoteConfig history;
  private final GitFlowConfig graph;
  private final TagGroupingConfig listener;
  @NotNull
  private final BranchStateMap options;
  @Nullable
  private final Runnable onDone;

  /**
   * refList and commitList are copied, so later changes by the caller do not reach this snapshot.
   * branchList, tagList and stashList are kept as passed, so the views returned for them follow
   * any later change to those caller lists. graph and onDone may be null.
   */
  BranchContent(@NotNull RepoPaths repository, @NotNull List refList,
               @NotNull List branchList, @NotNull List commitList,
               @NotNull List tagList, @NotNull List stashList,
               @NotNull RemoteConfig history, @Nullable GitFlowConfig graph,
               @NotNull BranchState2 hiddenList,
               @NotNull BranchStateMap config,
               @NotNull TagGroupingConfig listener, @Nullable Runnable onDone) {
    this.repository = repository;
    this.branchList = branchList;
    this.tagList = tagList;
    this.stashList = stashList;
    this.history = history;
    this.graph = graph;
    this.refList = new ArrayList(refList);
    this.commitList = new ArrayList(commitList);
    this.listener = listener;
    this.hiddenList = hiddenList;
    this.options = config;
    this.onDone = onDone;
  }

  @Override
  @NotNull
  public RemoteConfig getQuery() {
    return this.history;
  }

  @Override
  @NotNull
  public RepoPaths getSource() {
    return this.repository;
  }

  /**
   * Read-only view of this object's own copy, so neither this getter nor the caller's original
   * list can change it.
   */
  public List getRefList() {
    return Collections.unmodifiableList(this.refList);
  }
    public List getBranches() {
    return Collections.unmodifiableList(this.branchList);
  }

  public List getCommitList() {
    return Collections.unmodifiableList(this.commitList);
  }

  public List getTags() {
    return Collections.unmodifiableList(this.tagList);
  }

  public List getStashes() {
    return Collections.unmodifiableList(this.stashList);
  }

  @Nullable
  public GitFlowConfig getGraph() {
    return this.graph;
  }

  @NotNull
  public BranchStateMap getOptions() {
    return this.options;
  }

  public TagGroupingConfig getListener() {
    return this.listener;
  }

  @NotNull
  public BranchState2 getHiddenRefs() {
    return this.hiddenList;
  }

  /**
   * Null when no callback was given, so callers must check before running it.
   */
  @Nullable
  public Runnable getOnDone() {
    return this.onDone;
  }
}
