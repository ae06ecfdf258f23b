/*
 * A per-host TLS settings source: it supplies an optional trust manager, hostname verifier and key
 * manager for a host, and answers isAllowed for a host and an optional option string.
 */
package norterex;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TlsProvider {
   @Nullable
   TrustManager getTrustManager(@NotNull String host, @NotNull BooleanFlag flag);

   @Nullable
   HostnameVerifier getHostnameVerifier(@NotNull String host);

   @Nullable
   KeyManager getKeyManager(@NotNull String host, @NotNull BooleanFlag flag);

   boolean isAllowed(@NotNull String host, @Nullable String option);
}
