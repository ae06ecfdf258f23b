/*
 * An immutable bundle of the inputs for an update check: a URL, update info, version, build
 * number, product name, excluded versions, optional note, settings, proxy settings, a listener and
 * an executor. UpdateCheckDialog reads the proxy settings, update info, listener and settings from
 * it to run checks and fetches.
 */
package norterex;

import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

public class UpdateCheckParams {
    private final URL url;
    private final UpdateInfo provider;
    private final String version;
    /**
     * Kept as a raw Set; getExcludedVersions returns an unmodifiable view, so callers cannot
     * change it through the getter, though changes to the set passed in still show through.
     */
    private final Set excludedVersions;
    private final UpdateSettings settings;
    private final ProxySettings clientFactory;
    private final String product;
    private final ModPowPair listener;
    private final Executor executor;
    private final String note;
    private final String buildNumber;

    /**
     * Parameter order differs from field order, with note and buildNumber right after
     * excludedVersions; note is the only one marked nullable.
     */
    public UpdateCheckParams(
            URL url,
            UpdateInfo provider,
            String version,
            Set excludedVersions,
            @Nullable String note,
            String buildNumber,
            UpdateSettings settings,
            ProxySettings clientFactory,
            String product,
            ModPowPair listener,
            Executor executor
    ) {
        this.url = url;
        this.provider = provider;
        this.version = version;
        this.excludedVersions = excludedVersions;
        this.note = note;
        this.buildNumber = buildNumber;
        this.settings = settings;
        this.clientFactory = clientFactory;
        this.product = product;
        this.listener = listener;
        this.executor = executor;
    }

    public URL getUrl() {
        return this.url;
    }

    public UpdateInfo getUpdateInfo() {
        return this.provider;
    }

    public String getVersion() {
        return this.version;
    }

    public Set<String> getExcludedVersions() {
        return Collections.unmodifiableSet(this.excludedVersions);
    }

    @Nullable
    public String getNote() {
        return this.note;
    }

    public UpdateSettings getSettings() {
        return this.settings;
    }

    public ProxySettings getClientFactory() {
        return this.clientFactory;
    }

    public String getProduct() {
        return this.product;
    }

    public ModPowPair getListener() {
        return this.listener;
    }

    public String getBuildNumber() {
        return this.buildNumber;
    }

    public Executor getExecutor() {
        return this.executor;
    }
}
