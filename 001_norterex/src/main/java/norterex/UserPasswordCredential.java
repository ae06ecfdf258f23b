package norterex;

import java.nio.charset.Charset;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

/**
 * User name and password, sent as HTTP basic authentication.
 */
public final class UserPasswordCredential implements Credential {
    @NotNull
    private final String userName;
    @NotNull
    private final String password;

    public UserPasswordCredential(@NotNull String userName, @NotNull String password) {
        this.userName = userName;
        this.password = password;
    }

    @NotNull
    @Override
    public String getAuthorizationHeader(@NotNull Charset charset) {
        // The charset decides the bytes of non-ASCII input. For example, user "a" and password "b"
        // encode "a:b" as "Basic YTpi".
        return "Basic " + Base64.getEncoder().encodeToString((userName + ":" + password).getBytes(charset));
    }
}
