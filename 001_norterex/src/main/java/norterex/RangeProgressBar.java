/*
 * Shows a progress panel centred in its own container and lets any thread update it. setProgress
 * checks the values, stores them under this object's lock and asks a throttled job, built with a
 * 500 delay, to run. That job reads the latest pair and calls updateProgress, which must run on
 * the SWT thread, shows or hides the panel and forwards the values.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RangeProgressBar implements ProgressView {
   private final Composite container;
   private final ProgressPanel wrapper;
   private final ThrottledJob updater;
   private boolean visible;
   /**
    * offset and extent are guarded by this object's monitor and are also read by
    * RangeProgressUpdater.
    */
   long offset;
   long extent;

   public RangeProgressBar(@NotNull Composite composite) {
      if (composite == null) {
         $$$reportNull$$$0(0);
      }

      this.container = WidgetFactory.createPanel(composite);
      this.wrapper = new ProgressPanel(this.container);
      this.wrapper.getControl().setVisible(false);
      LayoutBuilder2.centered(this.container).addCentered(this.wrapper.getControl());
      Sizes.applyDefaults(this.container);
      this.updater = new RangeProgressUpdater(this, 500, false, this.container);
   }

   @Override
   public Control getControl() {
      return this.container;
   }

   @Override
   public void setProgress(long offset, long extent) {
      Assertions.assertTrue(offset >= 0L);
      Assertions.assertTrue(extent >= 0L);
      Assertions.assertTrue(offset <= extent);
      synchronized(this) {
         this.offset = offset;
         this.extent = extent;
      }

      this.updater.requestRun();
   }

   @Override
   public void updateProgress(long offset, long extent) {
      DisplayManager.checkSwtThread();
      boolean nowVisible;
      synchronized(this) {
         this.offset = offset;
         this.extent = extent;
         // The panel shows once work has started or when the extent is zero: (0, 100) hides it,
         // while (1, 100) and (0, 0) show it.
         nowVisible = extent == 0L || offset > 0L;
      }

      // visible caches the last state so setVisible is called only when that state changes.
      if (nowVisible != this.visible) {
         this.visible = nowVisible;
         this.wrapper.getControl().setVisible(nowVisible);
      }

      this.wrapper.setProgress(offset, extent);
   }

   // Reports a violated @NotNull contract.
   private static void $$$reportNull$$$0(int index) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
   }
}
