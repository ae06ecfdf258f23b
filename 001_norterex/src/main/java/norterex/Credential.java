package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * Credentials sent with an HTTP request.
 */
public interface Credential {
    /**
     * The value of the Authorization header; charset encodes the user name and password.
     */
    @NotNull
    String getAuthorizationHeader(@NotNull Charset charset);
}
