/*
 * Supplies a StashOptions value through getGlobalStashSettings, its only method.
 */
package norterex;

public interface GlobalStashSettingsProvider {
    StashOptions getGlobalStashSettings();
}
