/*
 * Supplies the string, boolean and tag grouping values that the settings form loads.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface GitConfigSource
{
	@Nullable
	String getString(ConfigKey key);

	boolean getBoolean(ConfigKey key);

	TagGroupingConfig getTagGroupingConfig();
}
