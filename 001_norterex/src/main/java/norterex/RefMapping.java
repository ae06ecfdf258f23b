/*
 * Collects refs seen during a traversal into ordered RefGroups and a capped list of single refs,
 * all tied to one disjoint-set root node. addRef offers a ref to the existing groups, then asks
 * the config for a new group, and otherwise keeps it as a single if the single pattern matches.
 * mergeFrom folds another mapping in and can unite both node sets. rebase copies a mapping onto a
 * fresh node, and toResult turns the state into a TreeSnapshot sorted by group order. suspend and
 * resume keep a nesting counter that isActive reads.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects recently encountered refs, either into {@link RefGroup}s defined by the {@link TagGroupingConfig} or as
 * single refs.
 */
class RefMapping {
  /**
   * Equal orders on two different groups trip the assertion, because a mapping keeps at most one
   * group per order.
   */
  private static final Comparator BY_ORDER = (Comparator<RefGroup>) (a, b) -> {
    int c = Integer.compare(a.getOrder(), b.getOrder());
    Assertions.assertTrue(c != 0 || a == b);
    return c;
  };
  @NotNull
  private final TagGroupingConfig config;
  @NotNull
  private final LimitSettings options;
  private final Map refMap;
  @NotNull
  private DisjointSetNode root;
  /** Groups created for matching refs, allocated lazily. */
  @Nullable
  private List groups;
  /** Most recent refs that do not belong to a group. */
  @Nullable
  private Object singles;
  private int suspendDepth;

  public static RefMapping create(@NotNull Object object, @NotNull TagGroupingConfig config,
      @NotNull LimitSettings options, @NotNull Map refs, @NotNull DisjointSetNodeFactory node) {
    return new RefMapping(node.newNode(object), config, options, refs);
  }

  /**
   * The copy gets a new node from the factory and shares config, options and the ref map with the
   * source; groups and singles are copied.
   */
  public static RefMapping rebase(@NotNull Object object, @NotNull RefMapping r, @NotNull DisjointSetNodeFactory node) {
    DisjointSetNode set = node.newNode(object);
    RefMapping result = new RefMapping(set, r.config, r.options, r.refMap);
    if (r.groups != null) {
      result.groups = new ArrayList<>();
      for (RefGroup g : (List<RefGroup>) r.groups) {
        result.groups.add(RefGroup.rebase(set, g));
      }
    }
    result.singles = RankedRefSet.copy(r.singles, RefMode.olderEqual);
    return result;
  }

  private RefMapping(@NotNull DisjointSetNode root, @NotNull TagGroupingConfig config, @NotNull LimitSettings options,
      @NotNull Map refMap) {
    this.root = root;
    this.config = config;
    this.options = options;
    this.refMap = refMap;
  }

  @Override
  public String toString() {
    return root + " (groups=" + groups + ";singles=" + singles + ")";
  }

  /**
   * Calls nest, so two suspends need two resumes before isActive is true again.
   */
  public void suspend() {
    suspendDepth++;
  }

  public void resume() {
    Assertions.assertTrue(suspendDepth > 0);
    suspendDepth--;
  }

  public boolean isActive() {
    return suspendDepth == 0;
  }

  @NotNull
  public TreeSnapshot toResult() {
    List t1 = new ArrayList<>();
    Set t2 = new HashSet<>();
    Set t3 = new HashSet<>();
    boolean isPartial = false;
    if (groups != null) {
      // t2 is shared across groups, so a ref in two groups' recent lists fails the assertion; t3
      // does the same for the complete lists.
      for (RefGroup group : (List<RefGroup>) CollectionUtils.sortedCopy((Collection) groups, BY_ORDER)) {
        List t = new ArrayList<>();
        for (CommitRef3 ref : (Collection<CommitRef3>) group.getRecentRefs()) {
          Assertions.assertTrue(t2.add(ref));
          t.add(ref);
        }
        List t0 = null;
        if (options.isSingle()) {
          t0 = new ArrayList<>();
          for (CommitRef3 ref : (Collection<CommitRef3>) group.getAllRefs()) {
            Assertions.assertTrue(t3.add(ref));
            t0.add(ref);
          }
        }
        t1.add(new TreeEntryGroup(t, t0, group.getOrder()));
        isPartial |= group.hasRefs();
      }
    }

    return new TreeSnapshot(
        t1,
        new ArrayList<>(RankedRefSet.asCollection(singles)),
        isPartial || RankedRefSet.isTruncated(singles),
        config,
        refMap
    );
  }

  public void clearAllRefs() {
    if (groups != null) {
      for (RefGroup ref : (List<RefGroup>) groups) {
        ref.clearAll();
      }
    }
  }

  public void addRef(@NotNull CommitRef3 ref, int rank1) {
    if (groups != null) {
      // Existing groups are tried in creation order and the first match wins, so a ref lands in
      // one group at most.
      for (RefGroup g : (List<RefGroup>) groups) {
        if (g.add(ref, rank1)) {
          return;
        }
      }
    }
    // The config is consulted only when no existing group matches; it returns pattern and order as
    // a pair, or null.
    Pair e = config.findGroup(ref);
    if (e == null) {
      if (config.matchesSingle(ref)) {
        // Singles carry no set node and are capped at the single-ref limit.
        singles = RankedRefSet.merge(singles, RankedRefSet.create(ref, null, rank1), options.getSingleRefLimit(),
            RefMode.olderEqual);
      }
      return;
    }
    // The list is allocated on first use, so groups stays null until a grouped ref arrives.
    if (groups == null) {
      groups = new ArrayList<>();
    }
    RefGroup g = RefGroup.create(root, (RefPattern) e.first, ((Integer) e.second).intValue(), ref, rank1, options);
    groups.add(g);
  }

  public void mergeFrom(@NotNull RefMapping r, boolean recurse) {
    if (r.groups != null) {
      if (groups == null) {
        groups = new ArrayList<>();
      }
      for (RefGroup ref : (List<RefGroup>) r.groups) {
        // Groups are matched by order value; an unmatched group is copied onto this mapping's root
        // rather than shared.
        RefGroup updated = findGroup(this, ref.getOrder());
        if (updated != null) {
          updated.merge(ref);
        } else {
          groups.add(RefGroup.rebase(root, ref));
        }
      }
    }
    singles = RankedRefSet.merge(singles, r.singles, options.getSingleRefLimit(), RefMode.olderEqual);
    // union requires both roots to be representatives and returns the one that stays root, which
    // may be the other mapping's node.
    if (recurse) {
      // Unite the node sets of both mappings.
      root = DisjointSetNode.union(root, r.root);
    }
  }

  @Nullable
  private static RefGroup findGroup(@NotNull RefMapping ref, int order) {
    if (ref.groups == null) {
      return null;
    }
    for (RefGroup g : (List<RefGroup>) ref.groups) {
      if (g.getOrder() == order) {
        return g;
      }
    }
    return null;
  }
}
