/*
 * Opens URLs through ProxyConnector using a fixed ProxySettings plus an effective ProxySync that a
 * SyncInitializer2 supplies anew on every call. The constructors differ only in how that provider
 * is built: around a fixed ProxySync, as a SyncInitializer over the settings and a scope, or as
 * given. Each open method first asks the provider for the effective settings, then passes both
 * settings objects to the matching ProxyConnector entry point.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultUrlOpener implements UrlOpener {

    private final ProxySettings settings;
    @NotNull
    private final SyncInitializer2 settingsProvider;

    public DefaultUrlOpener(@NotNull ProxySettings settings, @NotNull ProxySync effectiveSettings) {
        // The fixed ProxySync is wrapped in a lambda, so every call to initializeSync returns that
        // same instance.
        this(settings, () -> effectiveSettings);
    }

    public DefaultUrlOpener(@NotNull ProxySettings settings, @Nullable ShellScope scope) {
        this(settings, new SyncInitializer(settings, scope));
    }

    public DefaultUrlOpener(@NotNull ProxySettings settings, @NotNull SyncInitializer2 settingsProvider) {
        this.settings = settings;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public InputStream openStream(@NotNull String jwtToken,
                                  @NotNull URL url,
                                  Connection params,
                                  @NotNull ShellScope scope,
                                  boolean postRequest) throws IOException, CancelledException4 {
        // Unlike the other two methods, this call is not wrapped, so a failure from initializeSync
        // leaves this method as whatever the provider throws.
        ProxySync effectiveSettings = settingsProvider.initializeSync();

        return ProxyConnector.openStreamWithRetry(jwtToken, url, params, settings, effectiveSettings, scope, postRequest);
    }

    @Override
    public InputStream openStream(@NotNull URL url, boolean switchingPresetsForSession, boolean validateExpectedHost) throws IOException {
        ProxySync effectiveSettings;
        try {
            effectiveSettings = settingsProvider.initializeSync();
        }
        catch (ProxySyncException e) {
            // Converted to IOException, the only checked exception this signature declares.
            throw new IOException(e);
        }

        return ProxyConnector.openStreamRetrying(url, settings, effectiveSettings, switchingPresetsForSession, validateExpectedHost);
    }

    /**
     * SneakyThrows lets the wrapped IOException below escape although the interface method
     * declares no checked exception.
     */
    @Override
    @SneakyThrows
    public URLConnection openConnection(@NotNull URL url, @NotNull Connection params, boolean configure) {
        ProxySync effectiveSettings;
        try {
            effectiveSettings = settingsProvider.initializeSync();
        }
        catch (ProxySyncException e) {
            throw new IOException(e);
        }

        return ProxyConnector.openConfiguredConnection(url, params, settings, effectiveSettings, configure);
    }
}
