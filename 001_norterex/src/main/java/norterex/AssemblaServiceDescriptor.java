/*
 * Assembla descriptor that keeps the proxy settings so each authenticator it creates gets a new
 * DefaultUrlOpener bound to the given shell.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class AssemblaServiceDescriptor
	extends HostingProviderBase {
	final ProxySettings settings;

	AssemblaServiceDescriptor(String name, String displayName, String iconType, ProviderDefinition providerInfo, ProxySettings settings) {
		super(name, displayName, iconType, providerInfo);
		this.settings = settings;
		}

	@NotNull
	@Override
	public HostingProviderAuthenticator createPanel(@NotNull ShellScope shell) {
		DefaultUrlOpener opener = new DefaultUrlOpener(this.settings, shell);
		return new AssemblaProvider(opener);
		}

	}

/*
 * Local Variables:
mode: java
c-basic-offset: 2
tab-width: 2
End:
*/
