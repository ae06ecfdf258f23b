/*
 * Source that feeds the panel from the dialog's GitConfig. Strings and booleans come from its
 * values, and tag grouping comes from the effective config.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class RepositorySettingsModel implements GitConfigSource {
	final RepositorySettingsDialog dialog;

	RepositorySettingsModel(RepositorySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	@Nullable
	public String getString(ConfigKey key) {
		return dialog.settings.getValue(key);
	}

	@Override
	public boolean getBoolean(ConfigKey key) {
		return dialog.settings.isEnabled(key);
	}

	@Override
	public TagGroupingConfig getTagGroupingConfig() {
		// Reads tag grouping from the effective config rather than only the local one.
		return TagGroupingConfig.fromReadOnlyConfig(dialog.settings.getEffectiveConfig());
	}
}
