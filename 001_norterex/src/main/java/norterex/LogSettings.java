/*
 * Groups a repository's log settings: a LogRootSettings on the "rootSettings" child node and a
 * persistent file-filter pattern history on the "fileFilterConfiguration" child node. Both are
 * created once, in the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class LogSettings {
    private final LogRootSettings rootSettings;
    private final PatternHistory fileFilters;

    public LogSettings( PrefsNode rootPrefs ) {
        this.rootSettings = new LogRootSettings(rootPrefs.getOrAddChild("rootSettings"));
        this.fileFilters = new PersistentPatternHistory(rootPrefs.getOrAddChild("fileFilterConfiguration"));
    }

    public 
    @org.jetbrains.annotations.NotNull
    LogRootSettings getRootSettings() {
        return this.rootSettings;
    }

    public PatternHistory getFileFilterConfiguration() {
        return fileFilters;
    }
}
