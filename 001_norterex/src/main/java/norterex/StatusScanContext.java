/*
 * Bundles what one scan run shares: the index, the tree finder, the root ignore rules and an
 * optional second set, the attributes stack, the scanner, the submodule snapshot, the config and
 * the timing. It also creates a per-run map and ScanState cache. depth, aborted and finished are
 * mutable fields read through getters; finish sets finished and clears the state lookup callback.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State shared across a single scan run.
 */
public class StatusScanContext {

  final Map entries;

  final ScanState cache;

  final StatusTiming filter;

  @NotNull
  final GitIgnore ignore;

  @Nullable
  final GitIgnore sparse;

  @NotNull
  final AttributesStack attributes;

  final WorkTreeStatusScanner state;

  final Index initializedRanges;

  final SubmoduleStatusSnapshot tracker;

  final FilePath adminRoot;

  final ConfigContext config;

  /**
   * Set once the scan has finished.
   */
  boolean finished;

  @Nullable
  StateLookup callback;

  TreeFinder tree;

  int depth;

  boolean aborted;

  public StatusScanContext(Index dir, TreeFinder tree, @NotNull GitIgnore root, @Nullable GitIgnore parent, @NotNull AttributesStack listener, @Nullable StateLookup callback, @NotNull WorkTreeStatusScanner state, FilePath adminRoot, SubmoduleStatusSnapshot tracker, ConfigContext options, StatusTiming filter) {
    // Created fresh for each context, so nothing carries over between runs.
    this.entries = new HashMap<>();
    this.cache = new ScanState();
    this.initializedRanges = dir;
    this.tree = tree;
    this.state = state;
    this.adminRoot = adminRoot;
    this.tracker = tracker;
    this.config = options;
    this.filter = filter;
    this.ignore = root;
    this.sparse = parent;
    this.attributes = listener;
    this.callback = callback;
  }

  @NotNull
  public GitIgnore getRoot() {
    return this.ignore;
  }

  public boolean isAborted() {
    return this.aborted;
  }

  public int getDepth() {
    return this.depth;
  }

  public StatusTiming getStatusTiming() {
    return this.filter;
  }

  public ScanState getCache() {
    return this.cache;
  }

  /**
   * Marks the scan as finished and drops the state callback.
   */
  final void finish() {
    this.finished = true;
    // After finish, callback reads null, so later code cannot reach a lookup through a finished
    // context.
    this.callback = null;
  }
}
