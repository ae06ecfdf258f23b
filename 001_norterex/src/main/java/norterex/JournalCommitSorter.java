/*
 * Reorders a list of graph commits so that children precede parents, using the input position to
 * break ties. sort wraps each commit in a SortNode and adds an edge from every commit to each of
 * its parents. linkDependencies then adds further ordering edges where no cycle results, and a
 * Kahn-style topological sort runs over all edges. The result is checked to hold the same commits
 * as the input and to place every commit before its parents. A cycle throws LocalizedException,
 * and a parent outside the input fails the requireNotNull check.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class JournalCommitSorter {
  private static final Logger2 LOG = Log.getLogger("norterex.journal");

  // Orders the entries so that every commit comes before its parents; ties keep the original order.
  public static List sort(List entries) {
    List decorated = new ArrayList();
    Map byId = new HashMap();

    int index = 0;

    // Each node remembers its input position, which later decides which ready node is emitted
    // first.
    for (GraphCommit entry : (List<GraphCommit>) entries) {
      SortNode decorator = new SortNode(entry, index++);
      byId.put(entry, decorator);
      decorated.add(decorator);
    }

    MultiMap halfLinks = buildLinkIndex(entries);

    // Every parent must itself be in entries; a parent outside the list makes requireNotNull fail.
    for (SortNode linked : (List<SortNode>) decorated) {
      for (Pair parent : linked.commit.getLinks()) {
        addEdge(linked, Assertions.requireNotNull((SortNode) byId.get(parent.first)));
      }
    }

    // Runs only after all parent edges exist, which the successor-count assertion in
    // linkDependencies depends on.
    for (SortNode linked : (List<SortNode>) decorated) {
      linkDependencies(linked, byId, halfLinks);
    }

    List sorted = topologicalSort(decorated, entries);
    List result = new ArrayList();

    for (SortNode node : (List<SortNode>) sorted) {
      result.add(node.commit);
    }

    // Checks that no commit was lost or added, then that each commit precedes all its parents,
    // with missing parents not tolerated.
    Assertions.requireTrue(new HashSet(result).equals(new HashSet(entries)));
    checkOrder(result, false);
    return result;
  }

  private static void checkOrder(List entries, boolean ignoreMissing) {
    Map indexes = new HashMap();

    for (int i = 0; i < entries.size(); ++i) {
      indexes.put((GraphCommit) entries.get(i), i);
    }

    for (GraphCommit entry : (List<GraphCommit>) entries) {
      for (Pair parent : entry.getLinks()) {
        Integer parentIndex = (Integer) indexes.get(parent.first);
        if (parentIndex == null && ignoreMissing) {
          continue;
        }

        Assertions.requireTrue(((Integer) indexes.get(entry)).intValue() < Assertions.requireNotNull(parentIndex).intValue());
      }
    }
  }

  // Links the node to every commit that merged its first parent, unless that would create a cycle.
  private static void linkDependencies(SortNode linked, Map byId, MultiMap halfLinks) {
    List pairs = linked.commit.getLinks();
    if (pairs.isEmpty()) {
      return;
    }

    // halfLinks maps a commit to the commits that list it as a second or later parent.
    for (GraphCommit graftedCommit : (Set<GraphCommit>) halfLinks.get((GraphCommit) ((Pair) pairs.getFirst()).first)) {
      SortNode decorator = Assertions.requireNotNull((SortNode) byId.get(graftedCommit));

      // Holds because the node has at least one parent and sort added its parent edges before this
      // call.
      Assertions.requireTrue(linked.successors.size() >= 1);

      // On the first would-be cycle the method returns, so the remaining merge commits in the set
      // are not linked either.
      if (hasCycle(linked, decorator)) {
        LOG.debug("Won't link " + linked.commit.getCommitId() + " to " + decorator.commit.getSubject() + ", because of cycle.");
        return;
      }

      addEdge(linked, decorator);
    }
  }

  /**
   * Searches breadth-first along successor edges from src; reaching dst means a dst-to-src edge
   * would close a cycle.
   */
  private static boolean hasCycle(SortNode dst, SortNode src) {
    List queue = new LinkedList();
    queue.add(src);
    Set visited = new HashSet();

    while (!queue.isEmpty()) {
      SortNode node = (SortNode) queue.removeFirst();
      if (node == dst) {
        return true;
      }

      for (SortNode successor : (List<SortNode>) node.successors) {
        if (visited.add(successor)) {
          queue.add(successor);
        }
      }
    }

    return false;
  }

  @NotNull
  private static MultiMap buildLinkIndex(List entries) {
    MultiMap result = MultiMap.newSetMultimap();

    for (GraphCommit entry : (List<GraphCommit>) entries) {
      List pairs = entry.getLinks();

      // Starting at 1 skips the first parent, so only merged-in parents are indexed; for a merge M
      // with parents [P1, P2], P2 maps to M.
      for (int i = 1; i < pairs.size(); ++i) {
        result.put((GraphCommit) ((Pair) pairs.get(i)).first, entry);
      }
    }

    if (result == null) {
      failNotNull(0);
    }

    return result;
  }

  private static List topologicalSort(List entries, List preSorted) {
    // Maps each node to the set of its not-yet-emitted predecessors; ensureKey below also
    // registers nodes that have none.
    MultiMap predecessorCounts = MultiMap.newSetMultimap();
    MultiMap successors = MultiMap.newSetMultimap();

    for (SortNode decorator : (List<SortNode>) entries) {
      predecessorCounts.ensureKey(decorator);

      for (SortNode successor : (List<SortNode>) decorator.successors) {
        successors.put(decorator, successor);
        predecessorCounts.put(successor, decorator);
      }
    }

    // Ready nodes are ordered by input index, so the lowest index is emitted next; for example,
    // with nodes at index 0 and 2 both ready, index 0 goes first.
    TreeSet<SortNode> available = new TreeSet<>((o1, o2) -> {
      int result = Integer.compare(o1.index, o2.index);
      if (result == 0 && (DebugFlags.isDebugMenuEnabled() || DebugFlags.updateCheckEnabled)) {
        Assertions.requireTrue(o1 == o2);
      }

      return result;
    });

    for (SortNode decorator : (Set<SortNode>) predecessorCounts.keys()) {
      if (predecessorCounts.get(decorator).isEmpty()) {
        available.add(decorator);
      }
    }

    List result = new ArrayList();

    while (!available.isEmpty()) {
      Iterator it = available.iterator();
      SortNode decorator = (SortNode) it.next();
      it.remove();
      result.add(decorator);

      // Iterates over a copy because the loop removes edges from the same multimap.
      for (SortNode successor : new ArrayList<SortNode>(successors.get(decorator))) {
        predecessorCounts.remove(successor, decorator);
        successors.remove(decorator, successor);
        if (predecessorCounts.get(successor).isEmpty()) {
          available.add(successor);
        }
      }
    }

    // Fewer emitted nodes than inputs means the remaining nodes sit on a cycle; the graph is
    // logged, and the exception message gives both counts, such as "3 5".
    if (result.size() != entries.size()) {
      LOG.error("Before sorting:");
      for (SortNode decorator : (List<SortNode>) entries) {
        LOG.error(decorator);
      }

      LOG.error("After sorting:");
      for (SortNode decorator : (List<SortNode>) result) {
        LOG.error(decorator);
      }

      LOG.error("Entries: ");
      for (GraphCommit entry : (List<GraphCommit>) preSorted) {
        LOG.error(entry + " " + entry.getLinks());
      }

      LOG.error("Nodes: ");
      for (SortNode decorator : (List<SortNode>) entries) {
        LOG.error(decorator);
        LOG.error("  " + decorator.predecessors);
        LOG.error("  " + decorator.successors);
      }

      throw new LocalizedException(result.size() + " " + entries.size());
    } else {
      return result;
    }
  }

  private static void addEdge(SortNode src, SortNode dst) {
    boolean alreadyPresent = src.successors.contains(dst);
    // The successor and predecessor lists must agree on every edge, and a duplicate edge is not
    // added twice.
    Assertions.requireTrue(alreadyPresent == dst.predecessors.contains(src));

    if (!alreadyPresent) {
      src.successors.add(dst);
      dst.predecessors.add(src);
    }

  }

  private static void failNotNull(int i) {
    RuntimeException exception;

    String message = String.format("@NotNull method must not return null");
    exception = new IllegalStateException(message);

    throw exception;
  }
}
