/*
 * Combines ref entries from several sources into one value bounded by a limit. Values start as
 * single entries from create and are joined pairwise by merge. Entries whose origins share a
 * disjoint-set root compete through dominates under a RefMode, while entries with other roots or
 * no origin are kept side by side. Sets still over the limit keep the name-wise first entries and
 * are flagged truncated.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A merged value is null, a single RankedRefEntry, or a RankedRefSet; any other object raises
 * BugException.
 */
class RankedRefSet {

  private static final Comparator<RankedRefEntry> byName = (e1,e2) -> Comparators.naturalCompare(e1.handle.getFullName(),e2.handle.getFullName());

  public static Object create(@NotNull CommitRef3 ref, @Nullable DisjointSetNode origin, int order) {
    return new RankedRefEntry(
      ref,
      origin,
      order
    );
  }

  @NotNull
  public static Collection<CommitRef3> asCollection(@Nullable Object entry) {
    if (entry==null) {
      return Collections.emptySet();
    }
    else if (entry instanceof RankedRefEntry refEntry) {
      return Collections.singleton(refEntry.handle);
    }
    else if (entry instanceof RankedRefSet selection) {
      List<RankedRefEntry> temp = selection.entries;
      // temp is the set's own list, so pruning here also shrinks the stored entries; the returned
      // refs are sorted by full name.
      prune(temp,selection.mode);
      return CollectionUtils
        .sortedCopy(temp,byName)
        .stream()
        .map((r) -> r.handle)
        .toList()
        ;
    }
    else {
      throw new BugException();
    }
  }

  /**
   * Unlike asCollection this does not prune: entries are ordered by ascending order and each
   * handle keeps its first position, dropping later equal handles.
   */
  public static List<CommitRef3> uniqueHandles(@Nullable Object entry) {
    if (entry==null) {
      return Collections.emptyList();
    }
    else if (entry instanceof RankedRefEntry refEntry) {
      return Collections.singletonList(refEntry.handle);
    }
    else if (entry instanceof RankedRefSet selection) {
      Set<CommitRef3> set = new HashSet<>();
      List<CommitRef3> result = new ArrayList<>();

      List<RankedRefEntry> temp = selection.entries;
      temp = CollectionUtils.sortedCopy(temp,Comparator.comparingInt((r) -> r.order));
      for (CommitRef3 handle : temp.stream().map((r)->r.handle).collect(Collectors.toUnmodifiableList())) {
        if (set.add(handle)) {
          result.add(handle);
        }
      }

      return result;
    }
    else {
      throw new BugException();
    }
  }

  @Nullable
  public static Object merge(@Nullable Object a, @Nullable Object b, int limit, @NotNull RefMode mode) {
    if (b==null) {
      return a;
    }
    if (a==null) {
      return copy(b,mode);
    }

    if (a instanceof RankedRefEntry && b instanceof RankedRefEntry) {
      RankedRefEntry c = (RankedRefEntry)a;
      RankedRefEntry d = (RankedRefEntry)b;
      // Entries that can't be compared by root become a two-entry set here, with no check against
      // limit.
      if (c.origin==null || d.origin==null || c.origin.getRootIndex()!=d.origin.getRootIndex()) {
        RankedRefSet selection = new RankedRefSet(limit,mode);
        selection.entries.add(c);
        selection.entries.add(d);
        return selection;
      }
      else {
        // cd means d beats c, dc the reverse. With olderEqual, orders c=3 and d=5 give cd true and
        // dc false, so d is returned; with younger the same orders return c. When both or neither
        // dominate, the set path below runs.
        boolean cd = dominates(d,c,mode);
        boolean dc = dominates(c,d,mode);
        if (cd && !dc) {
          return d;
        }
        else if (!cd && dc) {
          return c;
        }
      }
    }

    List<RankedRefEntry> ea = asList(a);
    List<RankedRefEntry> eb = asList(b);

    // We'll provide some more space for later selection...
    RankedRefSet selection = new RankedRefSet(Math.max(ea.size() + eb.size(),limit),mode);
    selection.entries.addAll(ea);
    selection.entries.addAll(eb);
    // Pruning uses the mode argument. If limit is 2 and entries named b, a, c survive, sorting
    // gives a, b, c and c is dropped, setting truncated.
    prune(selection.entries,mode);

    // If the limit is still exceeded, ...
    if (selection.entries.size()>limit) {
      // ... we'll sort the entries canonically by name
      selection.entries = CollectionUtils.sortedCopy(selection.entries,byName);
      // ... and cut off the rest, marking the selection as truncated.
      while (selection.entries.size()>limit) {
        selection.truncated = true;
        selection.entries.removeLast();
      }
    }

    return selection;
  }

  @Nullable
  public static Object copy(@Nullable Object entry, @NotNull RefMode mode) {
    if (entry==null) {
      return null;
    }
    else if (entry instanceof RankedRefEntry) {
      // Entries are shared, not copied; only a set gets a fresh list, along with its truncated
      // flag.
      return entry;
    }
    else if (entry instanceof RankedRefSet selection) {
      RankedRefSet snapshot = new RankedRefSet(selection.entries.size(),mode);
      snapshot.entries = new ArrayList<>(selection.entries);
      snapshot.truncated = selection.truncated;
      return snapshot;
    }
    else {
      throw new BugException();
    }
  }

  public static boolean isTruncated(@Nullable Object entry) {
    return entry instanceof RankedRefSet selection && selection.truncated;
  }

  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////

  private static boolean dominates(RankedRefEntry e1, RankedRefEntry e2, @NotNull RefMode mode) {
    // Each mode lets an entry dominate itself (>= for olderEqual, identity for younger), which
    // prune's second pass needs when an entry meets itself in the cache.
    if (mode==RefMode.olderEqual) {
      return e1.order>=e2.order;
    }
    else if (mode==RefMode.younger) {
      return e1==e2 || e1.order<e2.order;
    }
    else if (mode==RefMode.all) {
      return true;
    }
    else {
      throw new BugException();
    }
  }

  @NotNull
  private static List<RankedRefEntry> asList(@Nullable Object entry) {
    if (entry==null) {
      return Collections.emptyList();
    }
    else if (entry instanceof RankedRefEntry) {
      return Collections.singletonList((RankedRefEntry)entry);
    }
    else if (entry instanceof RankedRefSet) {
      // The set's own list is returned, so callers must only read it.
      return ((RankedRefSet)entry).entries;
    }
    else {
      throw new BugException();
    }
  }

  private static void prune(Collection<RankedRefEntry> entries, @NotNull RefMode mode) {
    // Mode all keeps every entry, repeats included.
    if (mode==RefMode.all) return;

    // First we ditch any duplicates.
    for (RankedRefEntry e : entries) e.marked = false;

    DisjointSetNodeFactory f = null;

    SlotCache c = null;

    List<RankedRefEntry> pass1 = null;
    List<RankedRefEntry> pass2 = null;

    // marked skips repeated occurrences of the same entry object; entries without an origin are
    // set aside in pass2 and always kept.
    for (RankedRefEntry r : entries) {
      if (r.marked) continue;
      r.marked = true;

      DisjointSetNode origin = r.origin;
      if (origin==null) {
        if (pass2==null) {
          pass2 = new ArrayList<>(entries.size());
        }
        pass2.add(r);
      }
      else {
        // All origins must come from one factory, whose counter serves as the per-root table.
        DisjointSetNodeFactory g = origin.getFactory();
        if (f==null) {
          f = g;
          c = f.acquireCounter();
        } else {
          Assertions.assertTrue(g==f);
        }

        if (pass1==null) {
          pass1 = new ArrayList<>(entries.size());
        }

        // An entry that does not dominate the one cached for its root is dropped; otherwise it
        // takes over the slot, though earlier winners stay in pass1 for now.
        RankedRefEntry other = (RankedRefEntry) c.get(origin);
        if (other!=null) {
          if (!dominates(r,other,mode)) {
            continue;
          }
        }

        c.put(r.origin,r);
        pass1.add(r);
      }

    }

    entries.clear();

    if (pass1!=null) {
      // Second pass keeps only entries that dominate the entry cached for their origin.
      for (RankedRefEntry r : pass1) r.marked = false;
      // With olderEqual and one root, A (order 2) then B (order 5): pass 1 keeps both and caches
      // B; here A fails 2>=5 and is dropped, while B dominates itself and stays.
      for (RankedRefEntry r : pass1) {
        if (r.marked) continue;
        r.marked = true;

        if (dominates(r,Assertions.requireNotNull((RankedRefEntry) c.get(Assertions.requireNotNull(r.origin))),mode)) {
          entries.add(r);
        }

      }
    }

    // Output holds the pass-1 survivors in input order, then the origin-less entries.
    if (pass2!=null) entries.addAll(pass2);
  }

  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////  ////

  private List<RankedRefEntry> entries;
  private boolean truncated;
  @NotNull
  private final RefMode mode;

  private RankedRefSet(int capacity, @NotNull RefMode mode) {
    entries = new ArrayList<>(Math.min(capacity,1000));
    this.mode=mode;
  }

  @Override
  public String toString() {
    return entries.toString();
  }

}
