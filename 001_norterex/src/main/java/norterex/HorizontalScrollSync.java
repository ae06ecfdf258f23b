/*
 * Keeps the horizontal scroll positions of several editors in step. link gives each editor a
 * syncer holding all the other text widgets, fired from the editor's scroll listener and from its
 * horizontal bar. The syncer passes its pixel offset and both scroll ranges to interpolate and
 * applies the result to each other widget.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.NotNull;

public final class HorizontalScrollSync {
   private final StyledText text;
   private final List others;
   private int lastPixel;

   public static void link(@NotNull LineTextEditor... editors) {
      LineTextEditor[] sources = editors;
      int count = editors.length;

      for(int i = 0; i < count; ++i) {
         LineTextEditor editor = sources[i];
         // Each editor gets its own list of every widget except its own.
         ArrayList others = new ArrayList();
         LineTextEditor[] candidates = editors;
         int candidateCount = editors.length;

         for(int j = 0; j < candidateCount; ++j) {
            LineTextEditor other = candidates[j];
            if (other != editor) {
               others.add(other.getTextWidget());
            }
         }

         SpacedStyledText textWidget = editor.getTextWidget();
         HorizontalScrollSync sync = new HorizontalScrollSync(textWidget, others);
         Listener listener = (event) -> {
            sync.syncScroll();
         };
         editor.addScrollListener((source) -> {
            sync.syncScroll();
         });
         textWidget.getHorizontalBar().addListener(13, listener);
      }

   }

   public HorizontalScrollSync(StyledText text, List others) {
      // Starts at -1 so the first call always propagates, since pixel offsets are not negative.
      this.lastPixel = -1;
      this.text = text;
      this.others = others;
   }

   public void syncScroll() {
      StyledText source = this.text;
      if (!source.isDisposed()) {
         int pixel = source.getHorizontalPixel();
         // Calls at an unchanged offset do nothing.
         if (pixel != this.lastPixel) {
            this.lastPixel = pixel;
            ScrollBar horizontalBar = source.getHorizontalBar();
            // The scrollable range is the maximum minus the thumb: a maximum of 1000 with a thumb
            // of 200 allows offsets 0 to 800.
            int maxPixel = horizontalBar.getMaximum() - horizontalBar.getThumb();
            Iterator iterator = this.others.iterator();

            while(iterator.hasNext()) {
               StyledText other = (StyledText)iterator.next();
               this.applyScroll(pixel, maxPixel, other);
            }

         }
      }
   }

   private void applyScroll(int pixel, int maxPixel, StyledText target) {
      ScrollBar horizontalBar = target.getHorizontalBar();
      int targetMax = horizontalBar.getMaximum() - horizontalBar.getThumb();
      target.setHorizontalPixel(ScrollSynchronizer.interpolate(pixel, 0, maxPixel, 0, targetMax));
      // Redraw followed by update repaints the target at once instead of waiting for the next
      // paint cycle.
      target.redraw();
      target.update();
   }
}
