/*
 * Extends a view context with getters for the collaborators a commit dialog needs. Each getter is
 * declared non-null, so callers need no null checks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitEnvironment
extends ViewContext {
    @NotNull
    public LogRootSettingsProvider getCommitConfig();

    @NotNull
    public CommitOptions getCommitOptions();

    @NotNull
    public SettingsHolder getJiraSettingsHolder();

    @NotNull
    public ServiceLocator getCommitHistory();

    @NotNull
    public ChangeCallback getTemplateSource();

    @NotNull
    public OptionStore getCommitConfirmationStore();
}
