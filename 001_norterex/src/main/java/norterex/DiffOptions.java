/*
 * Options type whose single method yields a DiffOptions tied to a given SettingsKey.
 */
package norterex;

public interface DiffOptions extends Marker {
	DiffOptions withSettings(SettingsKey settings);
}
