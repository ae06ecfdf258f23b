/*
 * Wraps a LogRootSettings kept under the "logRootSettings" child of the given preferences node.
 */
package norterex;

public final class MergeSettings {
    private final LogRootSettings settings;

    public MergeSettings( PrefsNode settings ) {
        this.settings= new LogRootSettings(settings.getOrAddChild("logRootSettings"));
    }

    public LogRootSettings getSettings() {
        return this.settings;
    }
}
