/*
 * Contract for one kind of hosting service. It names and labels itself, creates, loads and finds
 * its stored configurations, writes them out, builds editors, authenticators and setup actions for
 * the UI, and reports which URIs it supports. hasSameParameters is what
 * DuplicateConfigurationValidator uses to detect duplicate configurations.
 */
package norterex;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HostingProvider {
    @NotNull
    String getName();

    @NotNull
    String getLabel(boolean plural);

    @NotNull
    String getConfigLabel(@NotNull CachedProvider provider);

    @NotNull
    HostingAccountEditor createTask(@Nullable ProviderEditContext context, @NotNull Collection configurations, @NotNull Executor executor, @NotNull ShellScope scope);

    @Nullable
    HostingProviderSetup createContextAction(@NotNull ProviderStore store, @NotNull PasswordStore context, @NotNull HostingProviders providers);

    void writeConfiguration(@NotNull CachedProvider provider, @NotNull TextSink sink, @NotNull ShellScope scope) throws IOException, GitException;

    @NotNull
    HostingProviderAuthenticator createPanel(@NotNull ShellScope scope);

    void applyTo(@NotNull ProviderStore store, @NotNull ValueSink sink);

    @NotNull
    CachedProvider createConfiguration(@NotNull Object owner, @NotNull UUID id, @NotNull TokenStore tokenStore);

    @NotNull
    ProviderStore findConfiguration(@NotNull UUID id, @NotNull PasswordStore context);

    @NotNull
    ProviderStore loadConfiguration(@NotNull PrefsNode node, @NotNull PasswordStore context);

    /**
     * The validator checks names and owners itself, so this only needs to compare the remaining
     * parameters.
     */
    boolean hasSameParameters(@NotNull ProviderInfo first, @NotNull ProviderInfo second);

    boolean supports(@NotNull ResourceUri uri);

    boolean isEnabled();

    @Nullable
    Image getIcon();

    /**
     * Optional extension point: the default returns null, so an implementation overrides it only
     * when it offers an editor panel.
     */
    @Nullable
    default ParentUrlResolver createEditorPanel(@NotNull PasswordStore context, @NotNull ProviderStore store, @NotNull HostingProviders providers) {
        return null;
    }

    /**
     * Likewise null by default, for providers that offer no browser.
     */
    @Nullable
    default HostingProviderResultSource createBrowser(@NotNull ProviderStore store, @NotNull Refreshable refreshable) {
        return null;
    }
}
