/*
 * Moves the items selected in a ListChooser's Available table into its Selected table, passing
 * them through convertItems first and selecting them once added.
 */
package norterex;

import java.util.Collection;

class AddAction extends CollectionAction {
	final boolean atSelection;
	final ListChooser owner;

	AddAction( ListChooser owner, String caption, ControlLayout shortcut, SelectionModel selection, boolean atSelection ) {
		super( caption, shortcut, selection );
		this.owner = owner;
		this.atSelection = atSelection;
	}

	@Override
	protected void addItems( Collection items ) {
		Collection items2 = this.owner.convertItems( items );
		this.owner.availableModel.getInput().removeAll( items2 );
		ObservableList input = this.owner.selectedModel.getInput();
		// With atSelection set and a Selected row chosen, the items go in at that row's index,
		// ahead of it; otherwise they are appended.
		int index = this.atSelection ? this.owner.selection.getSelectedIndex() : -1;
		if( index >= 0 ) {
			input.addAll( index, items2 );
		} else {
			input.addAll( items2 );
		}
		this.owner.selectedPanel.selectItems( items2 );
	}
}
