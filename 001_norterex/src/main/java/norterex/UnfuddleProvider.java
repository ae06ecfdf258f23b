/*
 * Unfuddle hosting provider whose authenticator is an UnfuddleClient; each createPanel call builds
 * a fresh DefaultUrlOpener from the stored proxy settings and the given shell scope.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UnfuddleProvider extends HostingProviderBase {

    final ProxySettings context;

    UnfuddleProvider(String name, String title, String hint, ProviderDefinition definition, ProxySettings context) {
        super(name, title, hint, definition);
        this.context = context;
    }

    @Override
    @NotNull
    public HostingProviderAuthenticator createPanel(@NotNull ShellScope shellScope) {
        DefaultUrlOpener connector = new DefaultUrlOpener(this.context, shellScope);
        return new UnfuddleClient(connector);
    }
}
