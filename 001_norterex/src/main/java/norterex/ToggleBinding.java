/*
 * Disables a check box field and shows uncheckedValue instead, saving the field's checked state,
 * and restores that saved state on reactivation. The field's own enabled flag records whether the
 * binding is active.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import org.jetbrains.annotations.NotNull;

public final class ToggleBinding
{
	private final CheckBoxField checkable;
	private final boolean uncheckedValue;
	private boolean savedChecked;


	public ToggleBinding( @NotNull CheckBoxField checkable, boolean uncheckedValue )
	{
		this.checkable = checkable;
		this.uncheckedValue = uncheckedValue;

		assertTrue( checkable.isEnabled() );
	}


	public void setActive( boolean active )
	{
		// The constructor requires an enabled field, so setActive(true) does nothing until
		// setActive(false) has saved a state.
		if ( active == checkable.isEnabled() )
		{
			return;
		}

		if ( active )
		{
			checkable.setEnabled2( true );
			checkable.setChecked( savedChecked );
		}
		else
		{
			savedChecked = checkable.isChecked();

			checkable.setEnabled2( false );
			checkable.setChecked( uncheckedValue );
		}
	}

}
