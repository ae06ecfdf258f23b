package norterex;

/**
 * Source of the global stash settings.
 */
public interface GlobalStashSettingsProvider {
    StashSettings2 getGlobalStashSettings();
}
