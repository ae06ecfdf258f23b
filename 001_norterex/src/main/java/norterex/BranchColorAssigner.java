/*
 * Assigns a lane color to each ref and commit of a CommitGraph and writes those colors onto the
 * graph's edges. assignColors drives the work. buildAssignment, with buildRefInfo, orders the refs
 * and gives each one a LaneColor. fillColors merges the colors of each commit's refs, a pass
 * copies each commit's color to its first child, and a final pass labels the edge to that child.
 * The results live in currentAssignment and colorsByCommit, which the lookup methods read, so
 * lookups reflect the last assignColors call. Conflicting colors on one commit collapse through
 * mergeAssignments, often into the shared multipleBranches color.
 */
package norterex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BranchColorAssigner {
  /**
   * Shared by every instance and every call; hashColor resets it before each use.
   */
  private static final MessageDigest digest;
  private final GraphColorScheme colorSet;
  @NotNull
  private final BiFunction colorFunction;
  private final boolean preferUniqueColors;
  /**
   * Merge result for a commit that carries unrelated branches; its ref is null and it is not
   * fixed, so a fixed lane still wins over it.
   */
  private final LaneColor multipleBranches;
  /**
   * Replaced on each assignColors call and null until the first one, so getAssignment needs that
   * call to have run.
   */
  private Map colorsByCommit;
  /**
   * Null before the first assignColors and after one with a null graph; lookupColor then returns
   * null.
   */
  @Nullable
  private ColorAssignment currentAssignment;

  /**
   * Returns the head color for HEAD, otherwise a color chosen by the hash of the branch name.
   */
  @NotNull
  public static Color hashColor(@NotNull CommitRef3 ref, @NotNull ConnectorColors source) {
    if (CommitRef3.HEAD.equals(ref)) {
      Color headColor = source.getHeadColor();
      return headColor;
    } else {
      // Clears any partial state left in the shared digest before the name is hashed.
      digest.reset();
      // The name is hashed without its remote, so a remote branch and a local branch with the same
      // name get the same color.
      byte[] hash = digest.digest(ref.getNameWithoutRemote().getBytes(StandardCharsets.UTF_8));
      // BigInteger reads the digest as a signed big-endian number and intValue keeps its low 32
      // bits, so the index comes from the last four digest bytes and may be negative.
      int hashValue = (new BigInteger(hash)).intValue();
      Color color = source.getColor(hashValue);
      return color;
    }
  }

  public BranchColorAssigner(@NotNull ThemeColorProvider colorProvider, @NotNull BiFunction colorFunction, boolean preferUniqueColors) {
    this.colorSet = new GraphColorScheme(colorProvider);
    this.colorFunction = colorFunction;
    this.preferUniqueColors = preferUniqueColors;
    this.multipleBranches = new LaneColor("multiple", (CommitRef3)null, 10, this.colorSet.getConnectorMultipleColor(), this.colorSet.getConnectorMultipleColor(), false, true);
  }

  public void assignColors(@Nullable CommitGraph repo) {
    // A null graph empties the state, so lookups return null and getAssignment finds nothing.
    if (repo == null) {
      currentAssignment = null;
      colorsByCommit = new HashMap();
    } else {
      List commits = repo.getNodes();
      this.currentAssignment = buildAssignment(repo);
      this.colorsByCommit = new HashMap();
      this.fillColors(this.currentAssignment, this.colorsByCommit, repo);
      // The set keeps each edge once even when it appears in several nodes' active views.
      Set edges = new HashSet<>();
      for (CommitNode node : (List<CommitNode>) commits) {
        edges.addAll(node.getLayoutInfo().getActiveView());
      }

      for (GraphEdge edge : (Set<GraphEdge>) edges) {
        // Labels from the previous run are cleared first, so an edge that is not relabelled below
        // ends with no color.
        edge.getLabel().setValue((Object)null);
      }

      // propagate each commit's color to its first child
      for (CommitNode node : (List<CommitNode>) commits) {
        // The map is updated in place, so a child reached later in the list passes its merged
        // color on again, and a color can run down a chain of first children.
        LaneColor color = (LaneColor)this.colorsByCommit.get(node);
        if (color != null && !node.getChildren().isEmpty()) {
          CommitNode firstChild = (CommitNode)node.getChildren().getFirst();
          LaneColor merged = mergeAssignments(color, (LaneColor)this.colorsByCommit.get(firstChild));
          this.colorsByCommit.put(firstChild, merged);
        }
      }

      for (GraphEdge edge : (Set<GraphEdge>) edges) {
        CommitNode from = (CommitNode)edge.getFrom().getValue();
        CommitNode to = (CommitNode)edge.getTo().getValue();
        List children = from.getChildren();
        // Only the edge to the first child takes the parent's color; other edges keep the null set
        // above. The value itself is null when no ref colored the commit.
        if (children.size() > 0 && children.getFirst() == to) {
          Assertions.requireNotNull(edge.getLabel()).setValue(this.colorsByCommit.get(from));
        }
      }
    }
  }

  @Nullable
  public Color colorForRef(@NotNull CommitRef3 ref) {
    return this.lookupColor(ref, (CommitRef3)null);
  }

  @Nullable
  public Color colorForLine(@NotNull GraphRefLabel from, @Nullable GraphRefLabel to) {
    // Labels that are not branch rows get no special color.
    if (from instanceof BranchRow) {
      CommitRef3 fromRef = ((BranchRow)from).getRef();
      CommitRef3 toRef = to instanceof BranchRow ? ((BranchRow)to).getRef() : null;
      return this.lookupColor(fromRef, toRef);
    } else {
      return null;
    }
  }

  @Nullable
  public LaneColor getAssignment(@NotNull CommitNode commit) {
    return (LaneColor)this.colorsByCommit.get(commit);
  }

  @Nullable
  private Color lookupColor(@NotNull CommitRef3 ref, @Nullable CommitRef3 ref2) {
    // The result is the ref's baseColor, the color-function value, not the head color a lane may
    // draw with. The second ref is consulted only when the first has no entry.
    if (currentAssignment != null && colorSet != null) {
      LaneColor color = (LaneColor)this.currentAssignment.assignments.get(ref);
      if (color != null) {
        return color.baseColor;
      } else {
        color = ref2 != null ? (LaneColor)this.currentAssignment.assignments.get(ref2) : null;
        return color != null ? color.baseColor : null;
      }
    } else {
      return null;
    }
  }

  private ColorAssignment buildAssignment(@NotNull CommitGraph repo) {
    RefLayout refs = buildRefInfo(repo);
    Map colors = new HashMap<>();
    int index = 0;
    List commits = new ArrayList<>();
    List refsList = new ArrayList<>();

    // Fills commits and refsList as parallel lists; a commit is added once for each ref it keeps.
    for (CommitNode node : (List<CommitNode>) repo.getNodes()) {
      for (CommitRef3 ref1 : (Set<CommitRef3>) repo.refsOf((Sha1Digest)node.getId())) {
        // A hidden ref is still kept when it is the current ref and HEAD itself is visible.
        if (!repo.isRefVisible(ref1) && (!Objects.equals(ref1, repo.getRefSnapshot().getCurrentRef()) || !repo.isRefVisible(CommitRef3.HEAD))) {
          continue;
        }

        commits.add(node);
        refsList.add(ref1);
      }
    }

    // Refs from getOthers that are not already kept are appended, sorted by name, so they get
    // entries with no commit.
    Set set1 = new HashSet<>(repo.getRefs().getOthers());
    set1.removeAll(new HashSet(refsList));
    refsList.addAll(CollectionUtils.sortedCopy(set1, RefNameComparator.INSTANCE));
    Map nodes = new HashMap();
    List newRefs = new ArrayList<>();
    // When this is true every lane uses its hash color; otherwise refs matched by isVisible or
    // isTip take the connector head color.
    boolean avoidHeadColor = this.preferUniqueColors || HeadLineStyler.headLinePreservesColorProp.getValueSynchronized();

    // refs tracking another ref are placed directly after their parent
    for (CommitRef3 ref : (List<CommitRef3>) refsList) {
      if (refs.getParentRef(ref) != null) {
        newRefs.add(ref);
        continue;
      }

      // Example: with refs A (visible), B and C in that order, A gets depth 0, B gets 22 and C
      // gets 24, because index counts every ref handled in this loop.
      int depth = refs.isVisible(ref) ? 0 : 2 * (10 + index);
      nodes.put(ref, new BranchColorEntry(ref, ref.getDisplayName(), ref, depth, refs.isVisible(ref)));
      ++index;
    }

    for (CommitRef3 ref : (List<CommitRef3>) newRefs) {
      CommitRef3 parentRef = Assertions.requireNotNull(refs.getParentRef(ref));
      BranchColorEntry parentNode = (BranchColorEntry)nodes.get(parentRef);
      // A deferred ref sorts one step after the entry it hangs under (23 after B's 22) and
      // inherits its primary flag; that entry must already be in nodes.
      nodes.put(ref, new BranchColorEntry(ref, ref.getDisplayName(), parentRef, parentNode.depth + 1, parentNode.primary));
    }

    // Ties in depth fall back to the full ref name, so the order does not depend on map iteration.
    List list = CollectionUtils.sortedCopy(nodes.values(), Comparator.comparingInt((BranchColorEntry n) -> n.depth).thenComparing(n -> n.ref.getFullName()));
    for (BranchColorEntry node : (List<BranchColorEntry>) list) {
      CommitRef3 ref = node.ref;
      Color type = (Color)this.colorFunction.apply(node.ref, this.colorSet.getConnectorColors());
      Color laneColor;
      if (avoidHeadColor || !refs.isVisible(ref) && !refs.isTip(ref)) {
        laneColor = type;
      } else {
        laneColor = this.colorSet.getConnectorHeadColor();
      }

      // A ref whose color resolves to null gets no entry, so lookups and merges skip it.
      if (laneColor != null) {
        // The LaneColor's ref is the parent ref, so entries grouped under one parent compare equal
        // in mergeAssignments, and primary entries become fixed.
        colors.put(node.ref, new LaneColor(node.label, node.parentRef, node.depth, laneColor, type, node.primary, false));
      }
    }

    return new ColorAssignment(colors, commits);
  }

  @NotNull
  private LaneColor mergeAssignments(@Nullable LaneColor left, @Nullable LaneColor right) {
    // The checks run in this order: a missing side, the same object, a fixed left, a fixed right,
    // multipleBranches, then a shared group ref. For a shared ref the lower order wins and left
    // wins a tie, so orders 20 and 23 give 20. Anything else becomes multipleBranches. Two nulls
    // fail the not-null check.
    if (left == null) {
      return Assertions.requireNotNull(right);
    } else if (right == null) {
      return left;
    } else if (left == right) {
      return left;
    } else if (left.fixed) {
      return left;
    } else if (right.fixed) {
      return right;
    } else if (left == this.multipleBranches || right == this.multipleBranches) {
      return this.multipleBranches;
    } else if (left.ref != null && Objects.equals(left.ref, right.ref)) {
      return left.order <= right.order ? left : right;
    } else {
      return this.multipleBranches;
    }
  }

  private void fillColors(ColorAssignment assignment, Map map, @NotNull CommitGraph repo) {
    // assignment.refs holds the commits from buildAssignment, repeats included; a repeated commit
    // recomputes the same value.
    Iterator commitIter = assignment.refs.iterator();

    while(true) {
      while(commitIter.hasNext()) {
        CommitNode commit = (CommitNode)commitIter.next();
        Sha1Digest id = (Sha1Digest)commit.getId();
        // A commit without an id gets no entry at all, while a commit none of whose refs has a
        // color is stored with null.
        if (id != null) {
          LaneColor branchColor = null;
          Iterator refIter = repo.refsOf(id).iterator();

          while(refIter.hasNext()) {
            CommitRef3 ref = (CommitRef3)refIter.next();
            LaneColor refColor = (LaneColor)assignment.assignments.get(ref);
            if (refColor != null) {
              branchColor = this.mergeAssignments(branchColor, refColor);
            }
          }

          map.put(commit, branchColor);
        }
      }

      return;
    }
  }

  private static RefLayout buildRefInfo(CommitGraph repo) {
    BranchUpstreamMap trackingInfo = repo.getRefSnapshot().getRefGraph();
    Map childsOfParentRef = new HashMap();
    Iterator iter = repo.getRefs().getOthers().iterator();

    while(iter.hasNext()) {
      CommitRef3 ref1 = (CommitRef3)iter.next();
      CommitRef3 ref2 = trackingInfo.getUpstream(ref1);
      // The map is keyed by the upstream, so getParentRef on an upstream returns the ref that
      // tracks it. A ref already recorded as an earlier ref's upstream is not mapped itself. When
      // two refs share an upstream, the later one replaces the earlier.
      if (ref2 != null && childsOfParentRef.get(ref1) == null) {
        childsOfParentRef.put(ref2, ref1);
      }
    }

    // RefLayout treats this ref as visible and its upstream as the tip.
    CommitRef3 head = trackingInfo.getRef();
    CommitRef3 headUpstream = trackingInfo.getUpstream(head);
    return new RefLayout(head, headUpstream, childsOfParentRef);
  }

  static {
    try {
      // A missing algorithm makes class initialization fail through BugException.
      digest = MessageDigest.getInstance("SHA");
    } catch (NoSuchAlgorithmException | InternalError e) {
      throw new BugException(e);
    }
  }
}
