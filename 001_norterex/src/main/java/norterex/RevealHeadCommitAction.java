/*
 * Action that reveals the repository's HEAD commit in the log graph, enabled when the selection's
 * repository has a head commit. When the graph carries a node filter, executing clears the filter
 * instead of revealing anything. Otherwise it builds a Revelation, either directly from the head
 * id or through the presenter's head request, and passes it to the listener.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RevealHeadCommitAction extends PathActionBase {
   private final RevelationListener output;
   private final LogGraphPresenter resolver;
   private final FilterBarController listener;

   /**
    * True only when a commit is selected, that commit has a label source, and the source's kind is
    * ResetMode.NONE; RevealPreviousCommitAction also uses this check.
    */
   public static boolean isUnlinked(@NotNull LogWindowSelection selection) {
      CommitNode commit = selection.getCommitNode();
      ResetEntry entry = commit != null ? commit.getLabelSource() : null;
      return entry != null && entry.getKind() == ResetMode.NONE;
   }

   public RevealHeadCommitAction(
      @NotNull RevelationListener output,
      @NotNull LogWindowSelection selection,
      @NotNull LogGraphPresenter breadCrumbs,
      @NotNull FilterBarController panel
   ) {
      super(selection);
      this.output = output;
      this.resolver = breadCrumbs;
      this.listener = panel;
      this.initialize();
   }

   protected boolean hasTarget(@NotNull LogWindowSelection selection) {
      RepositoryInfo repository = selection.getRepository(false);
      return repository != null && repository.getHeadCommit() != null;
   }

   protected void updateSelection(@NotNull LogWindowSelection selection) {
      CommitNode commit = selection.getCommitNode();
      RepositoryInfo repository = selection.findRepository(false);
      CommitGraph repoGraph = this.resolver.getGraphPanel().getGraphSelection();
      if (repoGraph != null && repoGraph.hasNodeFilter()) {
         this.listener.clearFilter(false);
      } else {
         Sha1Digest headId = repository.getHeadId();
         boolean canSkip = CommitGraph.canNavigate(repoGraph, true, false);
         Revelation reveal;
         // Reveals the head id directly in two cases: navigation is not possible and the selected
         // commit is not already HEAD, or navigation is possible and the selected commit has a
         // label source. Every other case goes through createHeadRequest. Example: navigation is
         // possible and no commit is selected, so the presenter's request is used.
         if ((!canSkip || commit != null && commit.getLabelSource() != null) && (canSkip || commit == null || !Objects.equals(headId, commit.getId()))) {
            boolean unlinked = isUnlinked(selection);
            Set<CommitIdSelection> commits = Collections.singleton(new CommitIdSelection(Assertions.requireNotNull(headId), null));
            reveal = new Revelation(commits, RefSelectionMode.SET, false, true, unlinked);
         } else {
            reveal = this.resolver.createHeadRequest(RefSelectionMode.SET, true);
         }

         if (reveal != null) {
            this.output.onRevealed(reveal);
         }
      }
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.hasTarget((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object k) {
      this.updateSelection((LogWindowSelection)k);
   }
}
