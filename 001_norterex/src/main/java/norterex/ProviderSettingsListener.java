/*
 * Preference-change listener that hides a hosting-provider notice once the named provider appears
 * among the configured providers. After hiding it, the listener removes itself from the registry.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ProviderSettingsListener implements ChangedKeysListener
{
	final HostingProviders   settings;
	final String                      providerId;
	final Notification2                        notice;
	final ChangeRegistry                         prefs;

	ProviderSettingsListener(
			HostingProviders settings,
			String providerId,
			Notification2 notice,
			ChangeRegistry prefs
	)
	{
		this.settings = settings;
		this.providerId = providerId;
		this.notice = notice;
		this.prefs = prefs;
	}

	@Override
	public void event(@NotNull Set changedKeys)
	{
		// hide the hint once the provider has been configured
		if (HostingProviderCheck.getProviderIds( this.settings ).contains( this.providerId ))
		{
			this.notice.setVisible( false );
			// Unregistering stops further checks after the provider is configured; until then the
			// listener stays registered and checks again on each change.
			this.prefs.unregister( (ChangedKeysListener) this );
		}

	}
}
