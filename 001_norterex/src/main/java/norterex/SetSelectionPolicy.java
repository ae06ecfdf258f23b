/*
 * Compare-commit action that reveals the target commit together with the current HEAD commit in
 * RefSelectionMode.SET, taking HEAD from a separately supplied context's node cache. It is enabled
 * only for the single-ref selections described on isSingleRef and is available when the selection
 * has a ref. It executes through the base class's revealSelection.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SetSelectionPolicy extends CompareCommitAction {
   /**
    * Separate from the context handed to the base constructor; only createRevelation reads it.
    */
   final CopyableContext cache;

   SetSelectionPolicy(
      CopyableContext context,
      boolean useTextFields,
      LogGraphPresenter breadCrumbs,
      AnchorTracker tracker,
      RevelationListener listener,
      LogWindowSelection selection,
      OptionStore pref,
      ShellScope cm,
      CopyableContext cache
   ) {
      super(context, useTextFields, breadCrumbs, tracker, listener, selection, pref, cm);
      this.cache = cache;
   }

   /**
    * The set always holds the target with its info. HEAD is added with the RefAnchor.ROOT anchor
    * only when the cache has a node log and that log's state has a head id. With no cache, the
    * revelation names the target alone.
    */
   @NotNull
   @Override
   protected Revelation createRevelation(@NotNull Sha1Digest targetId, @Nullable Titled info) {
      Set<CommitIdSelection> commits = new HashSet<>();
      commits.add(new CommitIdSelection(targetId, info));
      RepositoryLog graph = this.cache.getNodeCache();
      Sha1Digest headCommitId = graph != null ? graph.getState().getHeadId() : null;
      if (headCommitId != null) {
         commits.add(new CommitIdSelection(headCommitId, RefAnchor.ROOT));
      }

      return new Revelation(commits, RefSelectionMode.SET, false, true, false);
   }

   /**
    * Accepts only a single ref that is neither HEAD itself nor the current branch; a node with no
    * branch is accepted.
    */
   @Override
   protected boolean isSingleRef(@NotNull LogWindowSelection selection) {
      if (!super.isSingleRef(selection)) {
         return false;
      } else {
         BranchesViewSelection node = selection.getBranchNode();
         if (node.isOwned()) {
            return false;
         } else {
            BranchNode branch = node.firstRef();
            return branch == null || !branch.isFlagged();
         }
      }
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return this.isSingleRef((LogWindowSelection)k);
   }

   @Override
   protected boolean isAvailable(@NotNull Object k) {
      return super.hasRef((LogWindowSelection)k);
   }

   @Override
   protected void execute(@NotNull Object k) {
      super.revealSelection((LogWindowSelection)k);
   }
}
