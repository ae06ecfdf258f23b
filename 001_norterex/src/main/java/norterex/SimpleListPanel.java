/*
 * ButtonBarOwner adding nothing of its own; it only narrows the factory to SimpleListModel, over
 * either a ViewerInputBinding or a ControlState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SimpleListPanel extends ButtonBarOwner {
	public SimpleListPanel( @NotNull ViewerInputBinding input, @NotNull SimpleListModel factory ) {
		super( input, factory );
	}

	public SimpleListPanel( @NotNull ControlState table, @NotNull SimpleListModel factory ) {
		super( table, factory );
	}
}
