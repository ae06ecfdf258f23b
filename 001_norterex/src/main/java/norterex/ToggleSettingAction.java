/*
 * Checkbox action bound to a switch: executing it stores the inverse of the current selection,
 * then reads the switch again so the check mark follows it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ToggleSettingAction extends Action {
	private final SwitchOwner setting;

	public ToggleSettingAction( @NotNull SwitchOwner setting ) {
		this.setting = setting;

		setSelectable( true );
		updateChecked();
	}

	@Override
	protected void execute() {
		setting.setEnabled( !isSelected() );
		updateChecked();
	}

	private void updateChecked() {
		setSelected( setting.isEnabled() );
	}
}
