/*
 * Normalized server address: the URL without its query, the leftover query (null if none) and the
 * method chosen by verify=.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LicenseServerUrl {
    public final String url;
    public final String query;
    public final VerificationMethod verification;

    public LicenseServerUrl(@NotNull String url, @NotNull VerificationMethod verification, @Nullable String query) {
        this.url = url;
        this.verification = verification;
        this.query = query;
    }
}
