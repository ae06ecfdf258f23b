/*
 * Holds the token source and client account for one Azure connection; disconnect clears the
 * account's session, while the token source stays available.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class AzureContext {

    @NotNull
    private final TokenSource settings;
    @NotNull
    private final ClientAccount provider;

    public AzureContext(@NotNull TokenSource settings, @NotNull ClientAccount provider) {
        this.settings = settings;
        this.provider = provider;
    }

    @NotNull
    public TokenSource getTokenSource() {
        return this.settings;
    }

    public void disconnect() {
        this.provider.clearSession();
    }
}
