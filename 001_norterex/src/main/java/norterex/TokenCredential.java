package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * An access token, sent as HTTP bearer authentication.
 */
public final class TokenCredential implements Credential {
    @NotNull
    private final String token;

    public TokenCredential(@NotNull String token) {
        this.token = token;
    }

    @NotNull
    @Override
    public String getAuthorizationHeader(@NotNull Charset charset) {
        // The charset is not used. The token goes into the header unchanged, prefixed by "Bearer
        // ".
        return "Bearer " + token;
    }
}
