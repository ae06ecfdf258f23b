/*
 * Modal dialog that edits one repository's Git config through a shared GitConfigPanel. After its
 * controls exist, the panel gets defaults and then the repository values, with a lookup for global
 * values. On confirm, the panel writes through a sink into the config, and the config is saved to
 * disk.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RepositorySettingsDialog extends ConfigurableDialog {
	final GitConfig settings;
	private final boolean readOnly;
	private final GitConfigPanel panel;

	public RepositorySettingsDialog(@NotNull GitConfig settings, boolean readOnly, @NotNull ShellScope mc) {
		// The leading number and the key string are passed through to ConfigurableDialog
		// unchanged.
		super(268437600, "sgRepositorySettings",
				"Edit the repository settings",
				"Here you can edit the Git settings for the repository. The default settings can be found in the Preferences.",
				mc);

		this.settings = settings;
		this.readOnly = readOnly;
		this.panel = new GitConfigPanel(mc);
		setTitle("Repository Settings");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent) {
		// The panel's controls are created first, then defaults are applied, then config values
		// are loaded into them.
		Control control = panel.createControl(getEditorRegistrar(), parent);
		panel.applyDefaults(uiTracker);
		bindPanelListener();
		return control;
	}

	@Override
	protected void prepareAndShow() {
		// Shows any validation message from the loaded values as soon as the dialog appears.
		setErrorMessage(panel.validateInput());
	}

	@Override
	protected void focusFirstControl() {
		if(readOnly) {
			panel.setFocus();
		} else {
			super.focusFirstControl();
		}
	}

	@Override
	protected void hasChildShells() {
		// The panel values are first written into the in-memory config and then saved. The
		// superclass step runs only when saving succeeds, and a GitException shows an error
		// instead.
		panel.saveConfig(new RepositorySettingsListenerImpl(this));
		try {
			settings.save();
			super.hasChildShells();
		} catch(GitException e) {
			CommandErrors.showError(e, false, getShellScope());
		}
	}

	private void bindPanelListener() {
		// Repository values are read through the model, and global values are looked up by key for
		// comparison or fallback.
		panel.loadConfig(new RepositorySettingsModel(this), key -> settings.getGlobalValue(key));
	}
}
