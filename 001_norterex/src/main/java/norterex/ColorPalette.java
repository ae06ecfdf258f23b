/*
 * Holds a fixed set of SWT colors for drawing rows and graph marks. Six getters pick a color from
 * the row's selected and focus state, and four return one color each regardless of state. Nothing
 * is created or disposed here, so every Color stays owned by whoever passed it in.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public class ColorPalette {
   private final Color background;
   private final Color foreground;
   private final Color selectedBackground;
   private final Color selectedForeground;
   private final Color addedBackground;
   private final Color addedForeground;
   private final Color removedBackground;
   private final Color removedForeground;
   private final Color modifiedBackground;
   private final Color modifiedForeground;
   private final Color conflictBackground;
   private final Color conflictForeground;
   private final Color ignoredBackground;
   private final Color ignoredForeground;
   private final Color ignoredSelected;
   private final Color renamedForeground;
   private final Color untrackedForeground;
   private final Color untrackedBackground;
   private final Color lineColor;
   private final Color headColor;
   private final Color tagColor;
   private final Color remoteColor;

   /**
    * Arguments are stored in the order given. Each of the six state getters below reads one run of
    * three consecutive arguments, from arguments 1 to 3 for getBackground through 16 to 18 for
    * getRemovedColor. Arguments 19 to 22 back the four plain getters.
    */
   public ColorPalette(Color background, Color foreground, Color selectedForeground, Color selectedBackground, Color addedForeground, Color addedBackground, Color removedForeground, Color removedBackground, Color modifiedForeground, Color modifiedBackground, Color conflictForeground, Color conflictBackground, Color ignoredForeground, Color ignoredBackground, Color ignoredSelected, Color renamedForeground, Color untrackedForeground, Color untrackedBackground, Color lineColor, Color headColor, Color tagColor, Color remoteColor) {
      this.background = background;
      this.foreground = foreground;
      this.selectedBackground = selectedForeground;
      this.selectedForeground = selectedBackground;
      this.addedBackground = addedForeground;
      this.addedForeground = addedBackground;
      this.removedBackground = removedForeground;
      this.removedForeground = removedBackground;
      this.modifiedBackground = modifiedForeground;
      this.modifiedForeground = modifiedBackground;
      this.conflictBackground = conflictForeground;
      this.conflictForeground = conflictBackground;
      this.ignoredBackground = ignoredForeground;
      this.ignoredForeground = ignoredBackground;
      this.ignoredSelected = ignoredSelected;
      this.renamedForeground = renamedForeground;
      this.untrackedForeground = untrackedForeground;
      this.untrackedBackground = untrackedBackground;
      this.lineColor = lineColor;
      this.headColor = headColor;
      this.tagColor = tagColor;
      this.remoteColor = remoteColor;
   }

   /**
    * selected takes precedence over hasFocus. Traced through the fields: selected returns argument
    * 2, focused but unselected returns argument 3, and neither returns argument 1. The next five
    * getters have the same shape over their own triple; for example, getRemovedColor(false, false)
    * returns argument 16.
    */
   public Color getBackground(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.foreground;
      } else {
         return hasFocus ? this.selectedBackground : this.background;
      }
   }

   /**
    * Same precedence over arguments 4 to 6: selected gives 5, focused gives 6, and otherwise the
    * result is 4.
    */
   public Color getForeground(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.addedBackground;
      } else {
         return hasFocus ? this.addedForeground : this.selectedForeground;
      }
   }

   public Color getSelectedBackground(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.removedForeground;
      } else {
         return hasFocus ? this.modifiedBackground : this.removedBackground;
      }
   }

   public Color getSelectedForeground(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.conflictBackground;
      } else {
         return hasFocus ? this.conflictForeground : this.modifiedForeground;
      }
   }

   public Color getAddedColor(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.ignoredForeground;
      } else {
         return hasFocus ? this.ignoredSelected : this.ignoredBackground;
      }
   }

   public Color getRemovedColor(boolean selected, boolean hasFocus) {
      if (selected) {
         return this.untrackedForeground;
      } else {
         return hasFocus ? this.untrackedBackground : this.renamedForeground;
      }
   }

   /**
    * These four ignore selection and focus and return arguments 19 to 22 exactly as they were
    * passed.
    */
   public Color getLineColor() {
      return this.lineColor;
   }

   public Color getHeadColor() {
      return this.headColor;
   }

   public Color getTagColor() {
      return this.tagColor;
   }

   public Color getRemoteColor() {
      return this.remoteColor;
   }
}
