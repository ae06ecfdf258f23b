/*
 * Holds the refs that matched one grouping pattern, tied to a disjoint-set node that its
 * RankedRefSet entries carry. recentRefs is a ranked selection capped at the group limit in
 * olderEqual mode. allRefs is kept only when options.isSingle() is true and collects every matched
 * ref with no cap. create and add both require a pattern match, rebase copies a group onto another
 * node, and merge folds in another group.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps track of recently encountered refs matching a pattern of a {@link TagGroupingConfig}. Only the most recent
 * refs, up to the group limit, are retained.
 */
class RefGroup {
  @NotNull
  private final DisjointSetNode set;
  /** The regular expression to associate a ref with this group. */
  @NotNull
  private final RefPattern pattern;
  /** Order (smaller comes first). */
  private final int order;
  @NotNull
  private final LimitSettings options;
  /** All assigned refs; only stored if {@link LimitSettings#isSingle()} is true. */
  @Nullable
  private Object allRefs;
  /** Most recently processed refs belonging to this group. */
  @Nullable
  private Object recentRefs;

  /**
   * The test runs against the full ref name, prefix included.
   */
  public static boolean matches3(@NotNull CommitRef3 ref, @NotNull RefPattern pattern) {
    return pattern.matcher(ref.getFullName()).matches();
  }

  public static RefGroup create(@NotNull DisjointSetNode set, @NotNull RefPattern pattern, int order,
      @NotNull CommitRef3 ref, int set2, @NotNull LimitSettings options) {
    Assertions.assertTrue(matches3(ref, pattern));
    // In single mode the same selection starts both recentRefs and allRefs.
    Object selection = RankedRefSet.create(ref, set, set2);
    return new RefGroup(
        set,
        pattern,
        order,
        selection,
        options.isSingle() ? selection : null,
        options
    );
  }

  /**
   * The copies use the same modes as the merges in add; pattern, order and options are shared with
   * the source.
   */
  public static RefGroup rebase(@NotNull DisjointSetNode set, @NotNull RefGroup ref) {
    return new RefGroup(
        set,
        ref.pattern,
        ref.order,
        RankedRefSet.copy(ref.recentRefs, RefMode.olderEqual),
        RankedRefSet.copy(ref.allRefs, RefMode.all),
        ref.options
    );
  }

  private RefGroup(@NotNull DisjointSetNode set, @NotNull RefPattern pattern, int order, @Nullable Object refs,
      @Nullable Object allRefs, @NotNull LimitSettings options) {
    // Invariant: allRefs is null unless single mode is on.
    Assertions.assertTrue(options.isSingle() || allRefs == null);
    this.set = set;
    this.pattern = pattern;
    this.order = order;
    this.recentRefs = refs;
    this.allRefs = allRefs;
    this.options = options;
  }

  @Override
  public String toString() {
    return "(" + pattern + ":" + recentRefs + ")";
  }

  public boolean add(@NotNull CommitRef3 ref, int rank) {
    // Returning false lets RefMapping.addRef offer the ref to its next group.
    if (!matches3(ref, pattern)) {
      return false;
    }
    Object selection = RankedRefSet.create(ref, set, rank);
    recentRefs = RankedRefSet.merge(recentRefs, selection, options.getGroupLimit(), RefMode.olderEqual);
    if (options.isSingle()) {
      // Integer.MAX_VALUE lifts the limit, so every matched ref is kept.
      allRefs = RankedRefSet.merge(allRefs, selection, Integer.MAX_VALUE, RefMode.all);
    }
    return true;
  }

  @NotNull
  public Collection getRecentRefs() {
    Collection c = RankedRefSet.asCollection(recentRefs);
    return c;
  }

  @NotNull
  public Collection getAllRefs() {
    List c = RankedRefSet.uniqueHandles(allRefs);
    return c;
  }

  /**
   * Only the complete list is dropped; recentRefs stays, and later adds rebuild allRefs from
   * empty.
   */
  public void clearAll() {
    allRefs = null;
  }

  public int getOrder() {
    return order;
  }

  public void merge(@NotNull RefGroup group) {
    recentRefs = RankedRefSet.merge(recentRefs, group.recentRefs, options.getGroupLimit(), RefMode.olderEqual);
    if (options.isSingle()) {
      allRefs = RankedRefSet.merge(allRefs, group.allRefs, Integer.MAX_VALUE, RefMode.all);
    }
  }

  /**
   * Reports whether the recent selection was truncated; RefMapping.toResult uses this to mark the
   * snapshot partial.
   */
  public boolean hasRefs() {
    return RankedRefSet.isTruncated(recentRefs);
  }
}
