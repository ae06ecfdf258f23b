/*
 * Check-box column whose state lives entirely in the owner's selected set. Reading a row checks
 * membership, and toggling adds or removes that entry, so table and model can't disagree.
 */
package norterex;

class ChangeCheckBoxRenderer extends CheckBoxRenderer {
   final ChangeSelectionModel owner;

   ChangeCheckBoxRenderer(ChangeSelectionModel owner) {
      this.owner = owner;
   }

   protected boolean isSelected(ChangeEntry item) {
      return this.owner.selected.contains(item);
   }

   protected void setSelected(ChangeEntry item, boolean checked) {
      if (checked) {
         this.owner.selected.add(item);
      } else {
         this.owner.selected.remove(item);
      }

   }

   /**
    * Rows are cast to ChangeEntry, so the column only works on tables holding ChangeEntry rows.
    */
   @Override
   protected void setChecked(Object item, boolean checked) {
      this.setSelected((ChangeEntry)item, checked);
   }

   @Override
   protected boolean isChecked(Object item) {
      return this.isSelected((ChangeEntry)item);
   }
}
