package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives access to a key value store.
 */
public interface SettingsHolder extends JiraIssueContext
{
    /**
     * @return the key value store
     */
    @NotNull
    KeyValueStore getStore();
}
