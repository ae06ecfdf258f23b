/*
 * Button action that, for a single selected item, has the EditableModel modify it, then refreshes
 * the list and reselects the item.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditItemAction extends ListAction {
	public EditItemAction( @NotNull SelectionModel selection, @NotNull ButtonBarOwner panel ) {
		super( selection, panel );
		setText( UiStrings.ellipsize( "Edit" ) );
		refreshState();
	}

	protected boolean accepts( @NotNull SelectionModel model ) {
		if( !super.accepts( model ) ) return false;
		return model.getSingleSelected() != null;
	}

	protected void doEdit( @NotNull SelectionModel selection ) {
		editItem( selection, null );
	}

	/**
	 * doEdit passes null; subclasses can pass onEdited to run after the refresh and reselection.
	 */
	protected final void editItem( SelectionModel selection, @Nullable Runnable onEdited ) {
		EditableModel factory = getPanel().getFactory();
		Object selected = Assertions.requireNotNull( selection.getSingleSelected() );
		factory.modifyItem( selected, () -> {
			// The edited object keeps its place in the list, so the change is announced by
			// fireChanged rather than by an add or remove.
			factory.getList().fireChanged();
			getPanelModel().selectObject( selected );
			if( onEdited != null ) {
				onEdited.run();
			}
		} );
	}

	@Override
	protected void execute( @NotNull Object object ) {
		doEdit( ( SelectionModel )object );
	}

	@Override
	protected boolean accepts( @NotNull Object object ) {
		return accepts( ( SelectionModel )object );
	}
}
