/*
 * Holds the settings of one Bitbucket account. The account name and id live in fields, the refresh
 * token lives in the inherited cached-setting store, and the client app type is also kept here.
 * Access tokens sit in a static map that all entries share, keyed by account name, so entries with
 * the same account name see the same token.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketAccountEntry extends CachedProvider implements BitbucketAccount {

    /**
     * Every accessor first locks the entry and then this map, always in that order.
     */
    private static final Map<String, CachedToken> cache2 = new HashMap<>();

    @Nullable
    private String account;

    @Nullable
    private String accountId;

    private BitbucketOAuthApp clientType;

    public BitbucketAccountEntry(@NotNull Object key, @NotNull UUID id, @NotNull TokenStore tokens) {
        super(key, id, "bitbucket", tokens);
    }

    @Override
    public boolean isSupported() {
        // An entry counts as supported only once a refresh token has been stored.
        return getRefreshToken() != null;
    }

    @Override
    @Nullable
    public String getAccount() {
        return this.account;
    }

    public void setAccount(@Nullable String account) {
        this.account = account;
    }

    @Nullable
    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(@Nullable String value) {
        this.accountId = value;
    }

    @Nullable
    public String getRefreshToken() {
        return getCachedSetting("refreshToken");
    }

    public void setRefreshToken(@Nullable String values) {
        putCachedSetting("refreshToken", values);
    }

    @Nullable
    public synchronized CachedToken getCachedToken() {
        synchronized (cache2) {
            CachedToken entry = cache2.get(this.account);
            return entry;
        }
    }

    public synchronized void setCachedToken(@Nullable CachedToken entry) {
        synchronized (cache2) {
            // Putting null stores a null value under the key instead of removing it;
            // clearCachedToken is the call that removes the key.
            cache2.put(this.account, entry);
        }
    }

    public synchronized void clearCachedToken() {
        synchronized (cache2) {
            cache2.remove(this.account);
        }
    }

    public synchronized BitbucketOAuthApp getClientType() {
        return this.clientType;
    }

    public synchronized void setClientType(BitbucketOAuthApp type) {
        this.clientType = type;
    }

}
