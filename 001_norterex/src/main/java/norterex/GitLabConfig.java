/*
 * Immutable GitLab connection settings: a base URL, the REST API URL derived from it, an optional
 * key path, fingerprint and alias, and the HTTP scheme configuration. Instances come only from two
 * factories. create derives the API URL from the given base, and createDefault targets the public
 * default host.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitLabConfig {
    /**
     * Public and not final; createDefault reads it at each call, while its API URL is a separate
     * literal.
     */
    public static ResourceUri DEFAULT_URL = ResourceUri.parse("https://gitlab.com");

    private final ResourceUri baseUrl;
    private final ResourceUri apiUrl;
    private final Path keyPath;
    private final String keyFingerprint;
    private final String keyAlias;
    private final UrlScheme httpConfig;

    public static GitLabConfig create(@NotNull ResourceUri baseUrl, @Nullable Path keyPath, @Nullable String keyFingerprint, @Nullable String keyAlias, UrlScheme httpConfig) {
        // The API URL is the base with the relative path api/v4 appended, so callers give only the
        // base.
        ResourceUri apiUrl = ResourceUri.append(baseUrl, FsPath.fromPath("api/v4"));

        return new GitLabConfig(baseUrl, apiUrl, keyPath, keyFingerprint, keyAlias, httpConfig);
    }

    public static GitLabConfig createDefault(UrlScheme httpConfig) {
        // Key path and fingerprint are null, and the colon-separated literal fills the alias slot.
        return new GitLabConfig(DEFAULT_URL, ResourceUri.parse("https://gitlab.com/api/v4"), null, null, "35:85:74:EF:67:35:A7:CE:40:69:50:F3:C0:F6:80:CF:80:3B:2E:19", httpConfig);
    }

    private GitLabConfig(@NotNull ResourceUri baseUrl, @NotNull ResourceUri apiUrl, @Nullable Path keyPath, @Nullable String keyFingerprint, @Nullable String keyAlias, @NotNull UrlScheme httpConfig) {
        this.baseUrl = baseUrl;
        this.apiUrl = apiUrl;
        this.keyPath = keyPath;
        this.keyFingerprint = keyFingerprint;
        this.keyAlias = keyAlias;
        this.httpConfig = httpConfig;
    }

    @NotNull
    public ResourceUri getBaseUrl() {
        return baseUrl;
    }

    @NotNull
    public ResourceUri getApiUrl() {
        return apiUrl;
    }

    @Nullable
    public Path getKeyPath() {
        return keyPath;
    }

    @Nullable
    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    @Nullable
    public String getKeyAlias() {
        return keyAlias;
    }

    @NotNull
    public UrlScheme getHttpConfig() {
        return httpConfig;
    }
}
