/*
 * Shows a one-time hint for each public hosting provider that a repository's remotes point at but
 * that is not yet configured. It compares the configured provider names with the public provider
 * list and skips names already hinted in this JVM. It then maps each remote's fetch URL to a
 * provider. For each match it shows a HostingProviderNotice and registers a
 * ProviderSettingsListener that hides the notice once the provider is configured.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class HostingProviderCheck
{
	/**
	 * Static, so it is shared by every repository and call in the JVM; it holds provider names
	 * that have already been hinted and is never cleared here.
	 */
	private static final Set notifiedIds = new HashSet();
	/**
	 * Read once when the class loads, so changing the system property later has no effect; when
	 * true, checkHostingProviders does nothing.
	 */
	private static final boolean skipCheck = SystemProperties.getBoolean( "hostingProvider.skipCheckForConfigurations", false );

	public static void checkHostingProviders(
			@NotNull RepositoryInfo repository,
			@NotNull NotificationHandler notificationHandler,
			@NotNull Dispatcher dispatcher,
			@NotNull HostingProviders providers,
			@NotNull ChangeRegistry registry,
			@NotNull Executor executor,
			@NotNull ShellScope shellScope
	)
	{
		if (skipCheck)
		{
		}
		else
		{
			Set configuredIds = getProviderIds( providers );
			Set unconfigured = new HashSet();
			// Candidates are public providers whose name is neither configured nor already hinted;
			// only these can trigger a notice below.
			Iterator it = HostingProviders.getPublicProviders().iterator();

			while (it.hasNext())
			{
				HostingProvider candidate = (HostingProvider) it.next();
				String name = candidate.getName();
				if (!configuredIds.contains( name ) && !notifiedIds.contains( name ))
				{
					unconfigured.add( candidate );
				}
			}

			it = repository.getGitRepo().getRemotes().iterator();

			while (it.hasNext())
			{
				Remote remote = (Remote) it.next();
				ResourceUri uri = remote.getFetchUrl();
				// Remotes without a fetch URL, or whose URL matches no known provider, are
				// skipped.
				HostingProvider provider = uri != null ? HostingProviders.findProvider( uri ) : null;
				if (provider != null)
				{
					String code = provider.getName();
					if (unconfigured.contains( provider ))
					{
						// each provider is suggested at most once
						notifiedIds.add( code );
						String key = "hosting-provider-could-be-configured-" + provider
								.getName();
						Notification2 notice = new HostingProviderNotice(
								"hostingProviderIntegrationNotYetConfigured", key, (String) null,
								provider.getLabel( false ) + "-integration is not yet configured.",
								Severity.INFO, dispatcher, true, notificationHandler, provider, providers, code, registry, executor, shellScope
						);
						ChangedKeysListener listener;
						notice.show();

						// Registered after show so that a later preference change that configures
						// the provider can hide this notice and unregister the listener.
						listener = (ChangedKeysListener) new ProviderSettingsListener( providers, code, notice, registry );
						registry.register("settings.preferences.hostingProviders", listener);
					}
				}
			}

		}
	}

	@NotNull
	static Set getProviderIds(@NotNull HostingProviders providers)
	{
		Set set = new HashSet();

		ProviderStore store;
		// The update clause adds the name after each step, so the name of every configured
		// provider is collected, and an empty provider list yields an empty set.
		for (Iterator<ProviderStore> it = providers.getConfiguredProviders().iterator(); it.hasNext(); set.add( store.getName() ))
		{
			store = it.next();
		}

		return set;
	}
}
