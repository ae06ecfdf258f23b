/*
 * Immutable holder that passes five collaborators around together: a log builder, two ref-config
 * indexes, a tag-grouping configuration and a branch upstream map; each getter returns its
 * constructor argument unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ScanContext {
  @NotNull private final LogBuilder settings;
  /**
   * repoStore and logStore share the type RefConfigIndex, so swapping those two constructor
   * arguments still compiles but mixes them up.
   */
  @NotNull private final RefConfigIndex repoStore;
  @NotNull private final RefConfigIndex logStore;
  @NotNull private final TagGroupingConfig logReader;
  @NotNull private final BranchUpstreamMap executor;

  /**
   * Arguments are stored without null checks; the annotations only declare the contract.
   */
  public ScanContext(@NotNull LogBuilder settings, @NotNull RefConfigIndex repoStore, @NotNull RefConfigIndex logStore, @NotNull TagGroupingConfig logReader, @NotNull BranchUpstreamMap executor) {
    this.settings = settings;
    this.repoStore = repoStore;
    this.logStore = logStore;
    this.logReader = logReader;
    this.executor = executor;
  }

  @NotNull
  public LogBuilder getLogBuilder() {
    return this.settings;
  }

  @NotNull
  public RefConfigIndex getRepoStore() {
    return this.repoStore;
  }

  @NotNull
  public RefConfigIndex getLogStore() {
    return this.logStore;
  }

  @NotNull
  public TagGroupingConfig getLogReader() {
    return this.logReader;
  }

  @NotNull
  public BranchUpstreamMap getExecutor() {
    return this.executor;
  }
}
