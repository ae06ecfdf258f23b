package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ListEditorPanel extends ButtonBarOwner {
	/**
	 * Alt+Down and Alt+Up, the key strokes of the move down and move up actions.
	 */
	public static final ControlLayout ADD_KEY = ControlLayout.of( 65536, 16777218 );
	public static final ControlLayout REMOVE_KEY = ControlLayout.of( 65536, 16777217 );
	private final Action addCommand;
	private final Action removeCommand;

	public ListEditorPanel( @NotNull ViewerInputBinding input, @NotNull ListModel factory ) {
		super( input, factory );
		Control control = input.getViewer().getControl();
		SelectionModel lfactory = getLayoutFactory();
		this.addCommand = new MoveToEndAction( input.getInput(), lfactory, input.getViewer() );
		this.removeCommand = new OrderedListTable( input.getInput(), lfactory, input.getViewer() );
		input.getViewer().addAction( this.addCommand );
		input.getViewer().addAction( this.removeCommand );
		RowMover.install( input );
	}

	/**
	 * Move Down and Move Up always come first in the button bar, ahead of the caller's actions.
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
