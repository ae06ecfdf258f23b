/*
 * Throttled job whose run calls refreshLabel on the owning StatusLabelUpdater, which switches to
 * the SWT thread itself if needed.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class StatusLabelRefreshJob extends ThrottledJob {
   final StatusLabelUpdater owner;

   StatusLabelRefreshJob(StatusLabelUpdater owner, int delay, boolean flag, Control control) {
      super(delay, flag, control);
      this.owner = owner;
   }

   @Override
   public void doRun() {
      this.owner.refreshLabel();
   }
}
