package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The OAuth applications (consumers) registered for bitbucket.org; the version is the one stored
 * with an account.
 */
public enum BitbucketOAuthApp {
    V1(1, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"),
    V2(2, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

    private final int version;
    private final String clientId;
    private final String clientSecret;

    BitbucketOAuthApp(int version, @NotNull String clientId, @NotNull String clientSecret) {
        this.version = version;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * An unknown version, for example from newer settings, gives V2.
     */
    @NotNull
    public static BitbucketOAuthApp fromVersion(int version) {
        // Matches the stored version number; e.g. 1 gives V1, while 3 finds no match and gives V2.
        for (BitbucketOAuthApp app : values()) {
            if (app.version == version) {
                return app;
            }
        }
        return V2;
    }

    public int getVersion() {
        return version;
    }

    @NotNull
    String getClientId() {
        return clientId;
    }

    @NotNull
    String getClientSecret() {
        return clientSecret;
    }
}
