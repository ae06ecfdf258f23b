/*
 * Button action, enabled only with a single selected item, that has the EditableModel create a
 * copy from it, puts the copy at the original's position, then selects it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CopyItemAction extends ListAction {
	public CopyItemAction( @NotNull SelectionModel selection, @NotNull ButtonBarOwner panel ) {
		super( selection, panel );
		setText( UiStrings.ellipsize( "Copy" ) );
		refreshState();
	}

	protected boolean accepts( @NotNull SelectionModel selection ) {
		if( !super.accepts( selection ) ) return false;
		return selection.getSingleSelected() != null;
	}

	protected void doCopy( @NotNull SelectionModel selection ) {
		Object selected = Assertions.requireNotNull( selection.getSingleSelected() );
		EditableModel factory = getPanel().getFactory();
		ObservableList input = factory.getList();
		// Inserting at the original's index puts the copy just above it: copying the item at row 2
		// leaves the copy at 2 and the original at 3.
		int index = input.indexOf( selected );
		factory.createItem( selected, ( copy ) -> {
			if( input.indexOf( copy ) < 0 ) {
				input.add( index, copy );
			}
			getPanelModel().selectObject( copy );
		} );
	}

	@Override
	protected void execute( @NotNull Object object ) {
		doCopy( ( SelectionModel )object );
	}

	@Override
	protected boolean accepts( @NotNull Object object ) {
		return accepts( ( SelectionModel )object );
	}
}
