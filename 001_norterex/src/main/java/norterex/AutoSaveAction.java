/*
 * A checkable action that toggles auto-save. It starts from the "autoSave" preference (default
 * false), mirrors the value onto the editor through setFocused, and writes each toggle back under
 * the same key.
 */
package norterex;

final class AutoSaveAction extends Action {
	private final Preferences storage;
	private final FileEditor session;

	public AutoSaveAction(FileEditor s, Preferences prefs) {
		session = s;
		storage = prefs;

		setSelectable(true);

		final boolean autoSave = prefs.getBoolean("autoSave", false);

		setSelected(autoSave);
		s.setFocused(autoSave);

		// The editor's change callback re-runs refreshState, so the enabled state follows isBusy.
		s.setOnChange(() -> refreshState());
	}

	@Override
	protected boolean isEnabled() {
		return !session.isBusy();
	}

	@Override
	protected void execute() {
		// Inverts the current check state here, so execute does the toggling itself.
		final boolean autoSave = !isSelected();

		setSelected( autoSave);
		session.setFocused(autoSave);

		storage.putBoolean("autoSave", autoSave);
	}
}
