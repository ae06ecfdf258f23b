/*
 * Delayed update task that refreshes the given tree panel when it fires, and skips the refresh
 * once the panel is disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class DelayedRefresh extends DelayedUpdateTask
{
   final TrackingRepoTreePanel dialog;

   DelayedRefresh(final RefreshScheduler scheduler, final int delay, final boolean selectItems, final Widget control,
                  final TrackingRepoTreePanel dialog)
   {
      super(delay, selectItems, control);

      this.dialog = dialog;
   }

   @Override
   protected void update()
   {
      if (this.dialog.isDisposed())
      {
         return;
      }
      this.dialog.refresh();
   }
}
