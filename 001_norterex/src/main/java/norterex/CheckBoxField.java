/*
 * Pairs an SWT check box with its label and keeps its state in one of two modes: two-state through
 * setChecked, or three-state through setCheckedState, where a box that is both selected and grayed
 * stands for null. Enablement reaches the check box through the EnablementGroup on each
 * onEnabledChanged. User clicks pass through onCheckClicked, which in three-state mode turns the
 * native toggle into a three-step cycle and then fires a change.
 */
package norterex;

import static norterex.Assertions.assertTrue;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Combination of checkbox with its related label.
 *
 * @sg.disable-sort-members
 */
public class CheckBoxField extends Editor {
	/**
	 * Receives the editor's enabled flag in onEnabledChanged, and holds the listeners added by
	 * addBindingListener.
	 */
	private final EnablementGroup binding = new EnablementGroup();
	private final String label;
	private final Button checkBox;
	private final Control rootControl;
	/**
	 * Set by whichever of setChecked (false) or setCheckedState (true) ran last; it decides
	 * whether clicks cycle through the grayed state.
	 */
	private boolean triStateMode;

	public CheckBoxField( @NotNull String label, @NotNull Composite parent ) {
		this( label, TooltipPanel.PASSTHROUGH, parent );
	}

	public CheckBoxField( @NotNull String label, @NotNull ContentWrapper wrapper, @NotNull Composite parent ) {
		this.label = label;
		// The button shows the label after MnemonicText.escape, while getLabel returns it as
		// given.
		checkBox = WidgetFactory.createCheckBox( MnemonicText.escape( label ), wrapper.wrap( parent ) );
		bind( this,checkBox );
		rootControl = wrapper.wrap( checkBox );

		checkBox.addListener( SWT.Selection, event -> onCheckClicked() );
	}

	@Override
	@Nullable
	public Control getHeaderControl() {
		return null;
	}

	@Override
	@NotNull
	public Control getControl() {
		return rootControl;
	}

	@Override
	protected void onEnabledChanged() {
		binding.setControlEnabled(checkBox,isEnabled());
	}

	public void attachTo( @NotNull MnemonicAssigner mnemonicAssigner ) {
		mnemonicAssigner.addButton( checkBox );
	}

	public String getLabel() {
		return label;
	}

	void addBindingListener(@NotNull BindingListener listener) {
		binding.addListener( listener );
	}

	public boolean isChecked()
	{
		return checkBox.getSelection();
	}

	public void setChecked( boolean checked )
	{
		// The mode changes before the equality check, so even a call that changes nothing stops
		// later clicks from reaching the grayed state.
		triStateMode = false;

		// A grayed box reports null, which never equals a boolean, so setChecked(true) on a grayed
		// box clears the gray and fires.
		if ( Objects.equals( getCheckedState(), checked ) ) {
			return;
		}

		checkBox.setGrayed( false );
		checkBox.setSelection(checked);
		fireChanged();
	}

	@Nullable
	public Boolean getCheckedState() {
		// An unselected box reads false whatever its gray flag; only selected and grayed together
		// read null.
		if ( !checkBox.getSelection() ) {
			return Boolean.FALSE;
		}

		return checkBox.getGrayed() ? null : Boolean.TRUE;
	}

	public void setCheckedState(@Nullable Boolean state ) {
		triStateMode = true;

		if ( Objects.equals( getCheckedState(), state ) ) {
			return;
		}

		if ( state != null ) {
			checkBox.setGrayed( false );
			checkBox.setSelection( state );
		}
		else {
			checkBox.setGrayed( true );
			checkBox.setSelection( true );
		}

		fireChanged();
	}

	private void onCheckClicked()
	{
		if ( triStateMode )
		{
			final boolean grayedBefore = checkBox.getGrayed();
			final boolean checkedAfter = checkBox.getSelection();
			// Traced cycle: unchecked becomes checked with neither branch taken; checked becomes
			// unselected and is turned into grayed and selected; grayed becomes unselected, and
			// its gray flag is cleared.
			if ( grayedBefore )
			{
				assertTrue( !checkedAfter );
				// The checkbox was grayed before and the click unselected it; keep it unselected
				// and remove the gray state.
				checkBox.setGrayed( false );
			}
			else if ( !checkedAfter )
			{
				checkBox.setGrayed( true );
				checkBox.setSelection( true );
			}
		}

		fireChanged();
	}


	public final void setOptionEnabled( boolean enabled ) {
		setEnabled2( enabled );
	}

	public final boolean isOptionEnabled() {
		return isEnabled();
	}

	public final void setSelected( boolean selected ) {
		setChecked( selected );
	}

	public final boolean isSelected() {
		return isChecked();
	}
}
