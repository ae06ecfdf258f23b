/*
 * Receives the settings form's values, keyed by ConfigKey, when the panel saves.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface GitConfigSink
{
	void setString(ConfigKey key, @Nullable String value);

	void setBoolean(ConfigKey key, boolean value);

	void setSettings(TagGroupingConfig config);
}
