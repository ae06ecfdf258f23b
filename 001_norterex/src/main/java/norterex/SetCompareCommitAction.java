/*
 * Variant returned by createReveal, with includeHistory set to true; its revelations carry
 * RefSelectionMode.SET. Its other overrides forward to the base checks and to revealSelection, so
 * acceptance still needs exactly one selected kind of ref, and availability needs any.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SetCompareCommitAction extends CompareCommitAction {
   SetCompareCommitAction(CopyableContext selection, boolean includeHistory, LogGraphPresenter nodeFilter, AnchorTracker repositoryView, RevelationListener viewerHost, LogWindowSelection commitSelection, OptionStore settings, ShellScope owner) {
      super(selection, includeHistory, nodeFilter, repositoryView, viewerHost, commitSelection, settings, owner);
   }

   @Override
   @NotNull
   protected Revelation createRevelation(@NotNull Sha1Digest commit, @Nullable Titled refAnchor) {
      // The anchor is passed through exactly as given, including when it is null.
      return new Revelation(commit, refAnchor, RefSelectionMode.SET);
   }

   @Override
   protected boolean doAccept(@NotNull CommandAwareComponent k) {
      return super.isSingleRef((LogWindowSelection)k);
   }

   @Override
   protected boolean isAvailable(@NotNull Object o) {
      return super.hasRef((LogWindowSelection)o);
   }

   @Override
   protected void execute(@NotNull Object o) {
      super.revealSelection((LogWindowSelection)o);
   }
}
