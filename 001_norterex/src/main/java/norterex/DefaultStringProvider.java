/*
 * Supplies a per-key default string, which the settings form shows as input hints.
 */
package norterex;

public interface DefaultStringProvider
{
	String getDefaultString(ConfigKey key);
}
