/*
 * Base for actions that are enabled only while at least one item is selected, and that pass the
 * whole selection to the subclass's addItems as a fresh ArrayList.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

abstract class CollectionAction extends SelectionFilter {
	protected abstract void addItems( Collection items );

	protected CollectionAction( String caption, ControlLayout shortcut, @NotNull SelectionModel selection ) {
		super( selection );
		setText( caption );
		setKeyStroke( shortcut );
		refreshState();
	}

	protected boolean accepts( @NotNull SelectionModel selection ) {
		return super.accepts( selection ) && selection.getSelectionCount() > 0;
	}

	protected void addItemsFrom( @NotNull SelectionModel selection ) {
		// Copied so that addItems owns the collection it receives and may keep or change it.
		addItems( new ArrayList( selection.getItems() ) );
	}

	@Override
	protected void execute( @NotNull Object object ) {
		addItemsFrom( ( SelectionModel )object );
	}

	@Override
	protected boolean accepts( @NotNull Object object ) {
		return accepts( ( SelectionModel )object );
	}
}
