/*
 * Stores one version string per repository tab in the jiraResolveVersions section of the UiState
 * root, keyed by the tab's root path string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link KeyValueStore} implementation delegating to {@link UiState}.
 *
 */
class JiraVersionResolver implements KeyValueStore {
	final UiState uiState;

	JiraVersionResolver(UiState uiState) {
		this.uiState = uiState;
	}

    @Override
    public @Nullable String get(@NotNull RepoPaths tab) {
    	// findChild is used so that reading never creates the section; a missing section or a
    	// missing key yields null.
    	final PrefsNode section = this.uiState.root.findChild("jiraResolveVersions");
        return section != null
        		? section.getString(tab.getRootPath().toString(), null)
        		: null;
    }

    @Override
    public void set(@NotNull RepoPaths tab, @Nullable String version) {
        // Writing goes through getOrCreateSection, so the section is created on first use.
        ConfigUtils.putString(tab.getRootPath().toString(), version, this.uiState.root.getOrCreateSection("jiraResolveVersions"));
    }
}
