package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provider entry that creates a Beanstalk lister using the stored proxy settings for each shell.
 */
class BeanstalkServiceDescriptor
	extends HostingProviderBase {
	final ProxySettings settings;

	BeanstalkServiceDescriptor(String name, String displayName, String iconType, ProviderDefinition providerInfo, ProxySettings settings) {
		super(name, displayName, iconType, providerInfo);
		this.settings = settings;
	}

	@NotNull
	@Override
	public HostingProviderAuthenticator createPanel(@NotNull ShellScope shell) {
		// A new opener is made on every call, tied to the given shell and the shared proxy
		// settings.
		DefaultUrlOpener opener = new DefaultUrlOpener(this.settings, shell);
		return new BeanstalkProvider(opener);
	}
}
