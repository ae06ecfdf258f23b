package norterex;

/**
 * Enabled only while a table row is selected. It must be created after owner.table is set, because
 * the constructor registers a listener on it.
 */
class ShowChangesAction3 extends Action {
   final ChangeSelectionModel owner;

   ShowChangesAction3(ChangeSelectionModel owner, String name) {
      super(name);
      this.owner = owner;
      this.updateEnabled();
      owner.table.addSelectionListener(() -> {
         this.updateEnabled();
      });
   }

   @Override
   protected boolean isEnabled() {
      return super.isEnabled() && this.owner.table.getSelectedItem() != null;
   }

   @Override
   protected void execute() {
      ChangeEntry selected = (ChangeEntry)this.owner.table.getSelectedItem();
      if (selected != null) {
         this.owner.changeListener.accept(selected);
      }
   }
}
