package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label of a DialogBuilder strip: a text, an optional image, and a value shown as its tooltip.
 */
public interface LabelHandle {
   /**
    * The widget to place in a layout; the handle itself is not a control.
    */
   @NotNull
   Control getControl();

   void setText(@Nullable String text);

   /**
    * The value shown as tooltip; null removes it.
    */
   void setValue(@Nullable String value);

   @Nullable
   String getValue();

   /**
    * Null removes the image.
    */
   void setImage(@Nullable Image image);

   /**
    * True once the label is disposed, for work queued on its behalf.
    */
   @NotNull
   DisposalCondition getDisposalCondition();
}
