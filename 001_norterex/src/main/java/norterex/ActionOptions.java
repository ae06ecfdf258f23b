package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The UI services and settings that actions use besides their {@link ActionContext3}: stored
 * preferences and option stores, executors, the hook registry, hosting providers, usage
 * statistics and the clipboard.
 */
public interface ActionOptions extends ExecutorProvider, CommitEnvironment {
	@NotNull
	Preferences getPreferences();

	@NotNull
	Preferences getBugtraqInfo();

	@NotNull
	Preferences getEa();

	@NotNull
	Preferences getFetchPreference();

	@NotNull
	Preferences getUiStatePreferences();

	@NotNull
	OptionStore getOptionStore();

	@NotNull
	OptionStore getPreferenceStore();

	@NotNull
	OptionStore getActionType();

	@NotNull
	OptionStore getActionKeys();

	@NotNull
	OptionStore getJournalMergeConfirmationStore();

	@NotNull
	OptionStore getRebaseConfirmationStore();

	@NotNull
	OptionStore getOutputKind();

	@NotNull
	OptionStore getOutputMode();

	@NotNull
	OptionStore getOutputOptions();

	@NotNull
	OptionStore getPatternSource();

	@NotNull
	OptionStore getRefFormat();

	@NotNull
	OptionStore getResources();

	@NotNull
	OptionStore getTrackedBranch();

	@NotNull
	OptionStore getValue();

	@NotNull
	ChangeCallback getChangeCallback();

	@NotNull
	DateFormatFactory getDateFormatFactory();

	@NotNull
	DateFormatFactory getDateFormatProvider();

	@NotNull
	Executor getTaskExecutor();

	@NotNull
	IgnoreFactory getHookRegistry();

	@NotNull
	IgnoreFactory getForcePushPolicy();

	@NotNull
	IgnoreFactory getPolicy();

	@NotNull
	IgnoreFactory getIgnoreFactory();

	@NotNull
	HostingProviders getHostingProviders();

	@NotNull
	PasswordStore getPasswordStore();

	@NotNull
	CacheProvider getLogSource();

	@NotNull
	SettingsHolder getResolver();

	@NotNull
	ShellScope getScope();

	@NotNull
	UsageStats getUsageStats();

	@NotNull
	AppPaths getAppPaths();

	/**
	 * The factory of Git clients that the environment providers wrap.
	 */
	@NotNull
	ClientEnvironmentFactory getEnvironment();

	@NotNull
	RepositoryClientFactory getClientFactory();

	/**
	 * The stash settings of checkouts and resets.
	 */
	@NotNull
	GlobalStashSettingsProvider getHistoryProvider();

	/**
	 * The Git settings of the actions, which also check changes before a checkout.
	 */
	@NotNull
	GitSettings getGitSettings();

	/**
	 * The log settings, among them whether all commands are allowed on stash and pull request
	 * commits.
	 */
	@NotNull
	GraphSettings getGraphSettings();

	/**
	 * Window placements of the dialogs first, column layouts second.
	 */
	@NotNull
	EditorPair getEditorPair();

	void copyToClipboard(@NotNull String text);
}
