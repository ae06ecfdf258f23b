/*
 * Wraps one radio button of a ButtonGroup together with its label. Checking goes through the
 * group: setChecked(true) calls notifyGroup, which asks the group to select this button. Each
 * field's listener registered on the group then logs if its button is the selected one and fires
 * its change event. While fireChanged runs, the notifying flag turns notifyGroup into a no-op, so
 * a change listener cannot re-enter the group.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Radio input with a label.</p>
 *
 * @sg.disable-sort-members
 */
public class RadioField extends Editor {
	/**
	 * When enabling, every field is enabled in array order; neither branch changes any checked
	 * state.
	 */
	public static void selectExclusive(boolean enabled, RadioField... fields) {
		if ( enabled ) {
			for ( RadioField field : fields ) {
				field.setEnabled2( true );
			}
		} else {
			// disable the unchecked fields first, the checked ones last
			for ( RadioField field : fields ) {
				if ( field.isChecked() ) {
					continue;
				}
				field.setEnabled2(false);
			}
			for ( RadioField field : fields ) {
				if ( !field.isChecked() ) {
					continue;
				}
				field.setEnabled2( false );
			}
		}
	}

	private final EnablementGroup binding = new EnablementGroup();
	private final String label;
	private final ButtonGroup group;
	private final Button radioButton;
	private final Control rootControl;
	/**
	 * True only during fireChanged; read by notifyGroup.
	 */
	private boolean notifying;

	public RadioField(@NotNull String label, @NotNull ButtonGroup group, @NotNull Composite parent) {
		this(label, group, TooltipPanel.PASSTHROUGH, parent );
	}

	public RadioField(@NotNull String label, @NotNull ButtonGroup group, @NotNull ContentWrapper wrapper, @NotNull Composite parent) {
		this.label = label;
		this.group = group;

		radioButton = WidgetFactory.createRadioButton(label,group,wrapper.wrap(parent));
		bind( this, radioButton );
		rootControl = wrapper.wrap( radioButton );
		group.addChangeListener(() -> {
			if( radioButton.getSelection() ) {
				final Shell sourceShell = radioButton.getShell();
				Action.getLogLevel().log( Log.getLogger( "q.radioButton" ), "radio button '" + label + "' selected in " + DebugFlags.describe(sourceShell) );
			}

			fireChanged();
		});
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
		binding.setControlEnabled(radioButton,isEnabled());
	}

	public void addTo(@NotNull MnemonicAssigner mnemonicAssigner) {
		mnemonicAssigner.addButton(radioButton);
	}

	@Override
	protected void fireChanged() {
		notifying = true;
		// The finally block resets the flag even if a listener throws, so later notifyGroup calls
		// are not ignored.
		try {
			super.fireChanged();
		}
		finally {
			notifying = false;
		}
	}

	public boolean isChecked() {
		return radioButton.getSelection();
	}

	public void notifyGroup() {
		if ( notifying ) {
			return;
		}

		group.select(radioButton);
	}

	void addBindingListener(@NotNull BindingListener listener) {
		binding.addListener( listener );
	}


	/**
	 * Checking a button goes through its group, which unchecks the other buttons.
	 */
	public void setChecked( boolean checked ) {
		if( checked ) {
			notifyGroup();
		} else {
			// Unchecking bypasses the group: only this button is cleared and the other buttons
			// keep their state.
			radioButton.setSelection( false );
		}
	}
}
