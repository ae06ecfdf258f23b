/*
 * Describes one clickable arrow drawn for a stripe connection: its hit bounds, direction and
 * marked state, plus access to the payloads at both connection ends.
 */
package norterex;

import org.eclipse.swt.graphics.Rectangle;

final class ButtonHit {
   private final Rectangle bounds;
   private final boolean forward;
   private final boolean marked;
   private final StripeConnection connector;

   public ButtonHit(Rectangle rectangle, StripeConnection connector, boolean forward, boolean marked) {
      // Copies the rectangle so later changes to the caller's object do not move the hit area.
      this.bounds = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
      this.connector = connector;
      this.forward = forward;
      this.marked = marked;
   }

   @Override
   public String toString() {
      if (this.forward) {
         return this.marked ? "x " : ">>";
      } else {
         return this.marked ? " x" : "<<";
      }
   }

   boolean contains(int x, int y) {
      return this.bounds.contains(x, y);
   }

   public boolean isSelected() {
      // Forward buttons count as selected when unmarked, backward ones when marked.
      return this.forward ? !this.marked : this.marked;
   }

   public Object getLeftValue() {
      return this.connector.leftEnd.payload;
   }

   public Object getRightValue() {
      return this.connector.rightEnd.payload;
   }
}
