/*
 * Throttled job that copies the bar's offset and extent under the bar's lock, then passes the pair
 * to updateProgress outside the lock, so both values come from the same setProgress call.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class RangeProgressUpdater extends ThrottledJob {
   final RangeProgressBar owner;

   RangeProgressUpdater(RangeProgressBar owner, int delay, boolean flag, Control control) {
      super(delay, flag, control);
      this.owner = owner;
   }

   @Override
   public void doRun() {
      long extent;
      long offset;
      synchronized(this.owner) {
         offset = this.owner.offset;
         extent = this.owner.extent;
      }

      this.owner.updateProgress(offset, extent);
   }
}
