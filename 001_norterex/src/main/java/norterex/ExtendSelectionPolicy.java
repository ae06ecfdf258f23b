/*
 * Compare-commit action that wraps each target in a Revelation with RefSelectionMode.EXTEND. It is
 * enabled only for a single ref that has a selected commit node and is available whenever the
 * selection has a ref. It executes by handing the selection to the base class's revealSelection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ExtendSelectionPolicy extends CompareCommitAction {
   ExtendSelectionPolicy(
      CopyableContext cache,
      boolean useTextFields,
      LogGraphPresenter breadCrumbs,
      AnchorTracker tracker,
      RevelationListener listener,
      LogWindowSelection selection,
      OptionStore pref,
      ShellScope cm
   ) {
      super(cache, useTextFields, breadCrumbs, tracker, listener, selection, pref, cm);
   }

   @NotNull
   @Override
   protected Revelation createRevelation(@NotNull Sha1Digest targetId, @Nullable Titled info) {
      return new Revelation(targetId, info, RefSelectionMode.EXTEND);
   }

   /**
    * Returns false outright when no commit node is selected; otherwise the result is exactly the
    * base class's answer.
    */
   @Override
   protected boolean isSingleRef(@NotNull LogWindowSelection selection) {
      if (selection.getCommitNode() == null) {
         return false;
      } else {
         return !super.isSingleRef(selection) ? false : true;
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
