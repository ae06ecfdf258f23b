package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ListEditorPanel extends ButtonBarOwner {
	/**
	 * Two key strokes with the same modifier but different key codes, one for add and one for
	 * remove.
	 */
	public static final ControlLayout ADD_KEY = ControlLayout.of( 65536, 16777218 );
	public static final ControlLayout REMOVE_KEY = ControlLayout.of( 65536, 16777217 );
	private final ListAction addCommand;
	private final ListAction removeCommand;

	public ListEditorPanel( @NotNull ViewerInputBinding input, @NotNull ListModel factory ) {
		super( input, factory );
		Control control = input.getViewer().getControl();
		SelectionModel lfactory = getLayoutFactory();
		this.addCommand = new AddCommand( lfactory, this, control );
		this.removeCommand = new RemoveCommand( lfactory, this, control );
		RowMover.install( input );
	}

	/**
	 * Add and Remove always come first in the button bar, ahead of the caller's actions.
	 */
	@Override
	public GridBuilder build( List actions, @NotNull Composite composite ) {
		List items = new ArrayList( actions.size() + 2 );
		items.add( this.addCommand );
		items.add( this.removeCommand );
		items.addAll( actions );
		return super.build( items, composite );
	}
}
