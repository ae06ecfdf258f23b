/*
 * Table column for the name of each change. It shows the entry's ref name text, middle-elided when
 * too long, takes its icon from the owner's ChangeIconProvider, and sorts by natural comparison of
 * the names. The Object-typed overrides cast to ChangeEntry and delegate to the typed methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NameColumn extends TableColumn {
   final ChangeSelectionModel owner;

   NameColumn(ChangeSelectionModel owner, String label) {
      super(label);
      this.owner = owner;
      // Middle elision keeps both the start and the end of long names visible.
      this.setElider(TextElider.middleElider);
   }

   protected void renderName(@NotNull ChangeEntry item, @NotNull StyledTextSink style) {
      // Passes the ref name text to the sink's getLogger.
      style.getLogger(item.getEntry().getRefNameText());
   }

   public PaintableImage getNameIcon(@NotNull ChangeEntry item) {
      return this.owner.filter.getIcon2(item);
   }

   /**
    * Orders entries by natural comparison of the entry names, then applies the sort
    * direction.
    */
   public int compareChanges(@NotNull ChangeEntry item1, @NotNull ChangeEntry item2, boolean ascending) {
      int result = Comparators.naturalCompare(item1.getEntry().getRefNameText(), item2.getEntry().getRefNameText());
      return Comparators.applyDirection(result, ascending);
   }

   @Override
   public int compare(@NotNull Object item1, @NotNull Object item2, boolean ascending) {
      return this.compareChanges((ChangeEntry)item1, (ChangeEntry)item2, ascending);
   }

   @Override
   protected void renderCell(@NotNull Object item, @NotNull StyledTextSink style) {
      this.renderName((ChangeEntry)item, style);
   }

   @Override
   public PaintableImage getIcon(@NotNull Object item) {
      return this.getNameIcon((ChangeEntry)item);
   }
}
