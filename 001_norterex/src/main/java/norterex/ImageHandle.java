package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A clickable image of a DialogBuilder strip.
 */
public interface ImageHandle {
   /**
    * The control that shows the image and receives the clicks.
    */
   Control getControl();

   void setImage(@NotNull Image image);
}
