package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface ProviderInfo {

    /**
     * Creates a new random provider id.
     */
    static UUID randomId() {
        return UUID.randomUUID();
    }

    @NotNull Object getOwner();

    @NotNull String getName();

    @NotNull String getLabel();

    /**
     * @return True if the SSH URL should be used instead of the HTTPS URL.
     */
    boolean isUseSshUrl();

    /**
     * Maps the SSH flag to the scheme: true gives SSH, false gives HTTPS.
     */
    default @NotNull UrlScheme getProtocol() {
        return isUseSshUrl() ? UrlScheme.SSH : UrlScheme.HTTPS;
    }
}
