/*
 * Tracks a rebase selection over a commit graph. setContext records the graph and adds to
 * candidates every node that has no commit id or is not reachable from HEAD. setSelectedCommits
 * stores the user's selection. update derives target, rebaseRange, hasError and message from both,
 * and does nothing until both are set. Candidates are only ever added, so a later setContext adds
 * to the earlier set.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RebaseSelectionState {
   private final Set candidates = new HashSet();
   @Nullable
   private NamedRef2 target;
   @Nullable
   private Sha1Digest targetCommit;
   /**
    * Starts empty, so isInRange is false for every commit until update sets a range.
    */
   @NotNull
   private Set rebaseRange = Collections.emptySet();
   private boolean hasError;
   @Nullable
   private String message;
   private CommitGraph context;
   @Nullable
   private List selectedCommits;

   public RebaseSelectionState() {
   }

   public boolean isCandidate(@NotNull CommitNode commit) {
      return this.candidates.contains(commit);
   }

   public boolean isInRange(@NotNull CommitNode commit) {
      return this.rebaseRange.contains(commit);
   }

   @Nullable
   public NamedRef2 getTarget() {
      return this.target;
   }

   public boolean hasError() {
      return this.hasError;
   }

   @Nullable
   public String getMessage() {
      return this.message;
   }

   public void setContext(@NotNull CommitGraph graph) {
      this.context = graph;
      // Clearing the selection makes update wait for a selection made on the new graph.
      this.selectedCommits = null;
      // The empty graph shown before the log is read has no HEAD and nothing to rebase.
      if (graph.getHead() == null) {
         return;
      }
      // Reachability from HEAD is computed once and reused for every node in the loop below.
      ReachableCommits reachable = ReachableCommits.collectReachable(Collections.singleton(graph.getHead().getId()), graph, false);
      Iterator iterator = graph.getNodes().iterator();

      // every commit that is artificial or not reachable from HEAD is a rebase candidate
      while(true) {
         CommitNode next;
         do {
            if (!iterator.hasNext()) {
               return;
            }

            next = (CommitNode)iterator.next();
         } while(next.getCommitId() != null && reachable.contains(next));

         this.candidates.add(next);
      }
   }

   public void setSelectedCommits(List nodes) {
      this.selectedCommits = nodes;
   }

   public void update() {
      if (this.context != null && this.selectedCommits != null) {
         // Results are reset first, so each error branch leaves no target and an empty range.
         this.target = null;
         this.targetCommit = null;
         this.rebaseRange = Collections.emptySet();
         int n = this.selectedCommits.size();
         if (this.candidates.isEmpty()) {
            this.setError(true, "Nothing to rebase found in this branch, please select a different one.");
         } else if (n != 1) {
            // Two or more selected commits give a prompt message; none selected gives an error
            // with a null message.
            this.setError(true, n > 1 ? "Select the commit to which you want the HEAD to be rebased." : null);
         } else {
            CommitNode selected = (CommitNode)this.selectedCommits.getFirst();
            Sha1Digest targetCommitId = selected.getCommitId();
            if (targetCommitId == null) {
               this.setError(true, "Can't rebase to artificial commit.");
            } else {
               // Example: the chain A, B, C with C as HEAD, and a side commit D whose parent is A.
               // Selecting D gives the range {B, C}.
               Set commits = this.collectRebaseRange(selected, this.context);
               int numCommits = commits.size();
               // Empty when the selected node is reachable from HEAD, or when every HEAD commit is
               // also reachable from its parent.
               if (numCommits == 0) {
                  this.setError(true, "Can't rebase HEAD to HEAD or an ancestor commit. Please select a different commit.");
               } else {
                  this.showCommitCount(numCommits);
                  // The target is a label for the selected commit's id.
                  this.target = new DigestLabel(targetCommitId);
                  // The ids are mapped back to graph nodes so that isInRange can test nodes.
                  this.rebaseRange = this.filterCommits(commits, this.context);
               }
            }
         }
      }
   }

   private void setError(boolean error, @Nullable String message) {
      this.hasError = error;
      this.message = message;
   }

   private void showCommitCount(int numCommits) {
      String message = numCommits > 1 ? numCommits + " commits selected for rebase." : "One commit selected for rebase.";
      this.setError(false, message);
   }

   // collects the commits reachable from HEAD but not from the selected node's parent
   @NotNull
   private Set collectRebaseRange(CommitNode targetNode, @NotNull CommitGraph graph) {
      Sha1Digest headId = graph.getHead().getCommitId();
      Set commits = new HashSet();
      Set forbidden = new HashSet();
      Sha1Digest targetCommitId = targetNode.getParentId();
      forbidden.add(headId);
      forbidden.add(targetCommitId);
      ReachableCommits headCommits = ReachableCommits.collectReachable(Collections.singleton(headId), graph, false);
      ReachableCommits targetCommits = ReachableCommits.collectReachable(Collections.singleton(targetCommitId), graph, false);
      // A selected node reachable from HEAD (HEAD itself or an ancestor) yields an empty set.
      if (headCommits.contains(targetNode)) {
         return commits;
      } else {
         Iterator iterator = graph.getNodes().iterator();

         while(iterator.hasNext()) {
            CommitNode n = (CommitNode)iterator.next();
            // Keeps ids reachable from HEAD but not from the target's parent. In the A, B, C and D
            // example, HEAD reaches {A, B, C} and parent A reaches {A}, which leaves {B, C}.
            if (n.getCommitId() != null && !targetCommits.contains(n) && headCommits.contains(n)) {
               commits.add(n.getCommitId());
            }
         }

         return commits;
      }
   }

   @NotNull
   private Set filterCommits(Set commits, @NotNull CommitGraph graph) {
      Set result = new HashSet();
      Iterator iterator = graph.getNodes().iterator();

      while(iterator.hasNext()) {
         CommitNode commit = (CommitNode)iterator.next();
         if (commits.contains(commit.getCommitId())) {
            result.add(commit);
         }
      }

      return result;
   }
}
