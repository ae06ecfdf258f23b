/*
 * Interface for named authenticators that authorize a CachedProvider, returning an
 * AuthorizationResult or failing with IOException or GitException.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface HostingProviderAuthenticator {
    Logger2 LOG = Log.getLogger("norterex.hostingProvider");

    String getName();

    AuthorizationResult authorize(@NotNull CachedProvider provider) throws IOException, GitException;
}
