/*
 * Base for tasks that act on a GitLab merge request. run casts the repository id and hands off to
 * execute, which builds an API connection with createConnection and then calls the subclass's
 * performAction with the selection's source paths. Static helpers look up which configured account
 * from the gitlab.com and gitlab.selfHosted settings groups matches a selection. Every checked
 * entry tests its @NotNull arguments first and throws through $$$reportNull$$$0 on null.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class GitLabAction implements HostingRepositoryTask {
	/**
	 * The locator this task was built with; execute hands it to createConnection on every run.
	 */
	private final ServiceLocator locator;

	/**
	 * Subclass hook called by execute after the connection exists; paths are the selection's
	 * source and api is built for the primary project id.
	 */
	protected abstract void performAction(@NotNull RepoPaths paths, @NotNull GitLabMergeRequestApi api, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refresher, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException, GitException;

	/**
	 * True when an account from either settings group matches the selection's query; this is the
	 * same lookup as findMergeRequest but with false as the third argument, and the result is
	 * discarded.
	 */
	public static boolean isAvailable(@NotNull SourceSelection selection, @NotNull ServiceLocator locator) {
		if (selection == null) {
			$$$reportNull$$$0(0);
		}

		if (locator == null) {
			$$$reportNull$$$0(1);
		}

		return GitLabConfiguration.createFromAccounts(selection.getQuery(), getGitLabHosts(locator), false) != null;
	}

	/**
	 * Same account lookup as isAvailable with true as the third argument, returning the
	 * configuration or null when nothing matches.
	 */
	@Nullable
	public static GitLabConfiguration findMergeRequest(@NotNull SourceSelection selection,
													   @NotNull ServiceLocator locator) {
		if (selection == null) {
			$$$reportNull$$$0(2);
		}

		if (locator == null) {
			$$$reportNull$$$0(3);
		}

		return GitLabConfiguration.createFromAccounts(selection.getQuery(), getGitLabHosts(locator), true);
	}

	@Nullable
	public static GitLabAccountKey findConfig(@NotNull SourceSelection selection, @NotNull GitLabProjectId browseKey, @NotNull ServiceLocator locator) {
		if (selection == null) {
			$$$reportNull$$$0(4);
		}

		if (browseKey == null) {
			$$$reportNull$$$0(5);
		}

		if (locator == null) {
			$$$reportNull$$$0(6);
		}

		// Resolves through ProviderResolver.resolve over both host groups and casts the provider;
		// a provider of another type raises ClassCastException.
		return (GitLabAccountKey) ProviderResolver
				.resolve(selection, browseKey, locator, GitLabConfiguration::createFromAccounts,
						new String[]{"gitlab.com", "gitlab.selfHosted"}).provider;
	}

	@NotNull
	public static GitLabMergeRequestApi createConnection(final boolean disablePooling, @NotNull ServiceLocator locator,
														 @NotNull SourceSelection selection, @NotNull GitLabProjectId browseKey, @NotNull ShellScope scope) throws GitException {
		if (locator == null) {
			$$$reportNull$$$0(7);
		}

		if (selection == null) {
			$$$reportNull$$$0(8);
		}

		if (browseKey == null) {
			$$$reportNull$$$0(9);
		}

		if (scope == null) {
			$$$reportNull$$$0(10);
		}

		// Same resolution as findConfig but through resolveOrPrompt, which also receives the
		// "GitLab" label and the shell scope; the whole ResolvedProvider is kept because the
		// builder takes it too.
		final ResolvedProvider resolved = ProviderResolver
				.resolveOrPrompt(selection, browseKey, locator, GitLabConfiguration::createFromAccounts, "GitLab",
						scope, new String[]{"gitlab.com", "gitlab.selfHosted"});
		final GitLabAccountKey config = (GitLabAccountKey) resolved.provider;
		// Without a resolved account the action ends here with a GitException, before any API is
		// built.
		if (config == null) {
			final GitException ga = new GitException("GitLab configuration could not be detected.");
			throw ga;
		}

		final GitLabApiBuilder builder = new GitLabApiBuilder(locator, config, disablePooling, scope, resolved);
		final GitLabMergeRequestApi build = builder.build(browseKey);
		// Enforces the @NotNull return: a null from build raises IllegalStateException through
		// index 11.
		if (build == null) {
			$$$reportNull$$$0(11);
		}

		return build;
	}

	protected GitLabAction(final ServiceLocator locator) {
		this.locator = locator;
	}

	public void execute(@NotNull SourceSelection selection, @NotNull GitLabProjectId primary, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refresher, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException, GitException {
		if (selection == null) {
			$$$reportNull$$$0(12);
		}

		if (primary == null) {
			$$$reportNull$$$0(13);
		}

		if (client == null) {
			$$$reportNull$$$0(14);
		}

		if (output == null) {
			$$$reportNull$$$0(15);
		}

		if (listener == null) {
			$$$reportNull$$$0(16);
		}

		if (refresher == null) {
			$$$reportNull$$$0(17);
		}

		if (progress == null) {
			$$$reportNull$$$0(18);
		}

		if (flag == null) {
			$$$reportNull$$$0(19);
		}

		if (scope == null) {
			$$$reportNull$$$0(20);
		}

		// Every run connects with disablePooling set to true, and the connection is made before
		// performAction, so a resolution failure stops the action before any work.
		final GitLabMergeRequestApi api = createConnection(true, this.locator, selection, primary, scope);
		this.performAction(selection.getSource(), api, client, output, listener, refresher, progress, flag, scope);
	}

	// accounts of both gitlab.com and self-hosted GitLab instances
	private static Set getGitLabHosts(ServiceLocator locator) {
		return CollectionUtils
				.union(new Collection[]{locator.getSettingsStore().getUuids("gitlab.com"),
						locator.getSettingsStore().getUuids("gitlab.selfHosted")});
	}

	/**
	 * Returns the first configured provider store that is a GitLabAccountStorage with the same
	 * owner as the key, or null when none matches.
	 */
	@Nullable
	private static GitLabAccountStorage findAccount(@NotNull GitLabAccountKey owner, @NotNull ServiceLocator locator) {
		if (owner == null) {
			$$$reportNull$$$0(21);
		}

		if (locator == null) {
			$$$reportNull$$$0(22);
		}

		final List<ProviderStore> providers = locator.getSettingsStore().getConfiguredProviders();
		for (final Object provider : providers) {
			final ProviderStore account = (ProviderStore) provider;
			// Owners are compared by reference with ==, so an equal but distinct owner object does
			// not match.
			if (account.getOwner() == owner.getOwner() && account instanceof GitLabAccountStorage) {
				final GitLabAccountStorage accountStorage = (GitLabAccountStorage) account;
				return accountStorage;
			}
		}

		return null;
	}

	@Override
	public void run(@NotNull SourceSelection selection, @NotNull RepositoryId primary, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull TouchedProviderListener refresh, @NotNull ProgressSink
			progress, @NotNull Flag flag, @NotNull ShellScope scope) throws IOException, GitException {
		// The cast assumes every caller passes a GitLabProjectId; any other kind throws
		// ClassCastException.
		this.execute(selection, (GitLabProjectId) primary, client, output, listener, refresh, progress, flag, scope);
	}

	private static void $$$reportNull$$$0(int i) {
		String format;
		switch (i) {
			case 11: {
				format = "@NotNull method must not return null";
				break;
			}
			default: {
				format = "Argument %s for @NotNull parameter must not be null";
				break;
			}
		}
		int i2;
		switch (i) {
			case 11: {
				i2 = 0;
				break;
			}
			default: {
				i2 = 1;
				break;
			}
		}
		Object[] array = new Object[i2];
		switch (i) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 13:
			case 22: {
				array[0] = "1";
				break;
			}
			case 6:
			case 8:
			case 14: {
				array[0] = "2";
				break;
			}
			case 9:
			case 15: {
				array[0] = "3";
				break;
			}
			case 10:
			case 16: {
				array[0] = "4";
				break;
			}
			case 11:
				break;
			case 17: {
				array[0] = "5";
				break;
			}
			case 18: {
				array[0] = "6";
				break;
			}
			case 19: {
				array[0] = "7";
				break;
			}
			case 20: {
				array[0] = "8";
				break;
			}
			default: {
				array[0] = "0";
				break;
			}
		}
		String format2 = String.format(format, array);
		RuntimeException t;
		switch (i) {
			case 11: {
				t = new IllegalStateException(format2);
				break;
			}
			default: {
				t = new IllegalArgumentException(format2);
				break;
			}
		}
		throw t;
	}
}
