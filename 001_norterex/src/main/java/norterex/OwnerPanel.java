/*
 * Row table for a LineHistoryView: rendering comes from the owner's blameModel, and each row state
 * is cast to TreeItemState, so any other state type fails with ClassCastException.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

class OwnerPanel extends AbstractRowTable {
   final LineHistoryView owner;

   OwnerPanel(LineHistoryView owner, Composite composite, LineTextEditor editor) {
      super(composite, editor);
      this.owner = owner;
   }

   @Override
   protected ColorPalette getRenderer() {
      return this.owner.blameModel;
   }

   @Override
   protected TreeItemState getRowInfo(Object state) {
      return (TreeItemState) state;
   }
}
