package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Changes enabled state of controls and notifies listeners only on a real change.
 */
final class EnablementGroup
{

/*##################################################################################################
|	Instance members
|#################################################################################################*/
	private final List<BindingListener> listeners = new ArrayList<>();

/*==================================================================================================
|	Class native methods
|=================================================================================================*/
	public EnablementGroup(){
	}

/*==================================================================================================
|	Instance own methods
|=================================================================================================*/
	public void addListener( @NotNull BindingListener l ){
		listeners.add( l );
	}

	/**
	 * Sets new enabled state to the specified control and notifies listeners.
	 *
	 * @param control - the control to change state of
	 * @param enabled - the new state
	 */
	public void setControlEnabled( @NotNull Control control, boolean enabled ){
		// Setting the same state again fires no notification.
		if( enabled==control.getEnabled() ) return;
		control.setEnabled( enabled );

		// Listeners are called in the order they were added, with no information about which
		// control changed.
		for( BindingListener l : listeners ) l.changed();
	}
}
