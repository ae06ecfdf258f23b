package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * Throttled job that refreshes its owner's status label when it runs.
 */
class LabelUpdater2 extends ThrottledJob {
   final StatusLabelUpdater owner;

   LabelUpdater2(StatusLabelUpdater owner, int delay, boolean flag, Control control) {
      super(delay, flag, control);
      this.owner = owner;
   }

   @Override
   public void doRun() {
      this.owner.refreshLabel();
   }
}
