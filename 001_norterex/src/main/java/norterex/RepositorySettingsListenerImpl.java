/*
 * Sink that writes panel values into the open dialog's GitConfig. Strings and booleans are set on
 * the config, and tag grouping goes to its local config.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class RepositorySettingsListenerImpl implements GitConfigSink {
	final RepositorySettingsDialog dialog;

	RepositorySettingsListenerImpl(RepositorySettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void setString(ConfigKey key, @Nullable String value) {
		dialog.settings.setValue(key, value);
	}

	@Override
	public void setBoolean(ConfigKey key, boolean value) {
		dialog.settings.setBoolean(key, value);
	}

	@Override
	public void setSettings(TagGroupingConfig settings) {
		// Tag grouping is written straight into the local config, with true passed through to
		// saveTo.
		TagGroupingConfig.saveTo(dialog.settings.getLocalConfig(), settings, true);
	}
}
