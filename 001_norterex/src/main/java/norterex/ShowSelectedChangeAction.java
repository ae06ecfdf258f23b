/*
 * Show Changes action that passes the single selected row to the owner's changeListener,
 * re-evaluating its state on creation and on each table selection change.
 */
package norterex;

class ShowSelectedChangeAction extends Action {
   final ChangeSelectionModel owner;

   /**
    * Requires owner.table to exist; ChangeSelectionModel creates this action only when
    * changeListener is non-null.
    */
   ShowSelectedChangeAction(ChangeSelectionModel owner, String name) {
      super(name);
      this.owner = owner;
      this.refreshState();
      owner.table.addSelectionListener(() -> {
         this.refreshState();
      });
   }

   @Override
   protected boolean isEnabled() {
      // Zero or several selected rows disable it.
      return super.isEnabled() && this.owner.table.getSingleSelectedRow() != null;
   }

   @Override
   protected void execute() {
      ChangeEntry selected = (ChangeEntry)this.owner.table.getSingleSelectedRow();
      if (selected != null) {
         this.owner.changeListener.accept(selected);
      }
   }
}
