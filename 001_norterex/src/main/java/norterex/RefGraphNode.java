/*
 * Node of a commit graph built around a Sha1Digest: it keeps a growing list of child nodes, an
 * order number used for sorting, a key made from its row's commit and first connector's primary
 * ref, and start and end link data that createRevision turns into a LogCommitEntry. A single
 * userData slot lets graph-building code attach temporary data, with assertions enforcing that
 * each set is paired with a clear. The setters for links and children are package-private, so only
 * code in this package fills a node in.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefGraphNode {
   private final List<RefGraphNode> children;
   @NotNull
   private final Sha1Digest commit;
   private final SubtreeGraphRow repository;
   private final WorkflowPath context;
   /**
    * Sort key for sortByOrder; higher values come first.
    */
   private final int order;
   private final CheckoutParams nodeKey;
   private Pair startRef;
   private TreeSnapshot endRef;
   private Pair endRef2;
   @Nullable
   private Object userData;

   public static List sortByOrder(Collection nodes) {
      // The negated compare sorts by descending order, e.g. orders 1, 3, 2 become 3, 2, 1.
      return CollectionUtils.sortedCopy(nodes, (Comparator<RefGraphNode>) (left, right) -> -Integer.compare(left.order, right.order));
   }

   public RefGraphNode(@NotNull Sha1Digest commit, @NotNull SubtreeGraphRow repository, @NotNull WorkflowPath context, int order) {
      if (commit == null) {
         throwNotNullViolation(0);
      }

      if (repository == null) {
         throwNotNullViolation(1);
      }

      if (context == null) {
         throwNotNullViolation(2);
      }

      super();
      this.children = new ArrayList<>(1);
      this.commit = commit;
      this.repository = repository;
      this.context = context;
      this.order = order;
      // Requires at least one connector on the row; index 0 on an empty array throws
      // ArrayIndexOutOfBoundsException.
      Connector connector = repository.getConnectors()[0];
      this.nodeKey = new CheckoutParams(repository.getCommit(), connector.getPrimaryRef());
   }

   @Override
   public String toString() {
      return this.commit.toString();
   }

   @NotNull
   public Sha1Digest getCommit() {
      Sha1Digest commit = this.commit;
      if (commit == null) {
         throwNotNullViolation(3);
      }

      return commit;
   }

   @NotNull
   public CheckoutParams getNodeKey() {
      CheckoutParams nodeKey = this.nodeKey;
      if (nodeKey == null) {
         throwNotNullViolation(4);
      }

      return nodeKey;
   }

   public TreeSnapshot getEndRef() {
      return this.endRef;
   }

   @NotNull
   public List<RefGraphNode> getChildren() {
      // Read-only view over the live list, so children added later through addChild appear in it.
      List<RefGraphNode> list = Collections.unmodifiableList(this.children);
      if (list == null) {
         throwNotNullViolation(5);
      }

      return list;
   }

   @NotNull
   public LogCommitEntry createRevision(@Nullable CommitScope scope, boolean useEndRefs, long timestamp) {
      LogCommitEntry entry = new LogCommitEntry(this.repository, this.context, scope);
      entry.setTimestamp(timestamp);
      entry.initTree();
      // useEndRefs picks endRef2 from setEndRefs, otherwise startRef; if the matching setter never
      // ran, null is passed to applyLinks.
      entry.applyLinks(useEndRefs ? this.endRef2 : this.startRef);
      if (entry == null) {
         throwNotNullViolation(6);
      }

      return entry;
   }

   void addChild(RefGraphNode child) {
      // RefGraphNode does not override equals, so contains compares by identity; adding the same
      // node twice throws BugException naming the row's commit and the child.
      if (this.children.contains(child)) {
         throw new BugException(this.repository.getCommit() + " " + child);
      }

      this.children.add(child);
   }

   void setUserData(Object userData) {
      // The slot must be empty: a second set without clearUserData in between fails the assertion.
      Assertions.assertTrue(this.userData == null);
      this.userData = userData;
   }

   @Nullable
   Object getUserData() {
      return this.userData;
   }

   void clearUserData() {
      // Clearing an already empty slot fails the assertion, so each set must be matched by exactly
      // one clear.
      Assertions.assertTrue(this.userData != null);
      this.userData = null;
   }

   void setStartRef(Pair startRef) {
      this.startRef = startRef;
   }

   /**
    * getEndRef returns only endRef; endRef2 is read solely by createRevision.
    */
   void setEndRefs(TreeSnapshot endRef, Pair endRef2) {
      this.endRef = endRef;
      this.endRef2 = endRef2;
   }

   /**
    * Indices 3 to 6 come from the getter and createRevision return checks and throw
    * IllegalStateException; the others name their parameter position, e.g. index 2 (context) gives
    * "Argument 2".
    */
   private static void throwNotNullViolation(int index) {
      String format;
      switch (index) {
         case 3:
         case 4:
         case 5:
         case 6:
            format = "@NotNull method must not return null";
            break;
         default:
            format = "Argument %s for @NotNull parameter must not be null";
      }

      int argCount;
      switch (index) {
         case 3:
         case 4:
         case 5:
         case 6:
            argCount = 0;
            break;
         default:
            argCount = 1;
      }

      Object[] args = new Object[argCount];
      switch (index) {
         case 1:
            args[0] = "1";
            break;
         case 2:
            args[0] = "2";
            break;
         case 3:
         case 4:
         case 5:
         case 6:
            break;
         default:
            args[0] = "0";
      }

      String message = String.format(format, args);
      RuntimeException exception;
      switch (index) {
         case 3:
         case 4:
         case 5:
         case 6:
            exception = new IllegalStateException(message);
            break;
         default:
            exception = new IllegalArgumentException(message);
      }

      throw exception;
   }
}
