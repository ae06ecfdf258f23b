package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials of one hosting account that can authenticate a clone URL.
 */
interface HostingProviderCredentials {
    String getName();

    String getUrl();

    /**
     * The forHttps flag separates HTTPS from other transports; failures surface as GitException.
     */
    void authenticate(@NotNull ResourceUri url, boolean forHttps) throws GitException;
}
