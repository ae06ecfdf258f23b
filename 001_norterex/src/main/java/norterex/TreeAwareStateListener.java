package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a tree-aware view apply the current node's repository again after each finished refresh of
 * a model; the refresh ends on its own thread, the view is read on the SWT thread.
 */
class TreeAwareStateListener extends NoOpStateListener
{
   final TreeAwareBase view;

   TreeAwareStateListener(final TreeAwareBase view)
   {
      this.view = view;
   }

   @Override
   public void onStateReset(@NotNull final WorkTreeModel model, final boolean flag)
   {
      super.onStateReset(model, flag);
      DisplayManager.asyncExec(() -> this.view.refresh(true));
   }
}
