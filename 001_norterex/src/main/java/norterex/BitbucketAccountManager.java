/*
 * Stores Bitbucket provider settings in preference nodes and maps them to BitbucketAccountEntry
 * objects. It registers the refresh token as a string setting, creates entries, loads the account,
 * account id and client type from preferences, saves them back, and copies them when an entry is
 * replaced. The account name is read through applyToProvider, with one lambda for a preferences
 * node and one for an entry.
 */
package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketAccountManager extends ProviderStore implements BitbucketAccount {

    public BitbucketAccountManager(@NotNull UUID key, @Nullable PrefsNode prefs, @NotNull PasswordStore passwords) {
        super(key, prefs, passwords);

        setStringSetting("refreshToken", "refreshToken");
    }

    @Override
    @NotNull
    public String getName() {
        return "bitbucket";
    }

    @Override
    @Nullable
    public String getAccount() {
        return applyToProvider(prefs -> prefs.getString("account", null), (BitbucketAccountEntry entry) -> entry.getAccount());
    }

    @Override
    @NotNull
    protected CachedProvider createProvider(@NotNull Object key, @NotNull UUID id, @NotNull TokenStore tokens) {
        return new BitbucketAccountEntry(key, id, tokens);
    }

    @Override
    protected void writeProvider(@NotNull CachedProvider _entry, @NotNull PrefsNode prefs) {
        BitbucketAccountEntry entry = (BitbucketAccountEntry) _entry;

        entry.setAccount(prefs.getString("account", null));
        entry.setAccountId(prefs.getString("accountId", null));

        // Older preferences hold purelyApiV2 instead of clientType. When clientType is absent, the
        // default follows that flag, so with neither key present the result is V2.
        boolean version2 = prefs.getBoolean("purelyApiV2", true);
        BitbucketOAuthApp defaultApp = version2 ? BitbucketOAuthApp.V2 : BitbucketOAuthApp.V1;
        entry.setClientType(BitbucketOAuthApp.fromVersion(prefs.getInt("clientType", defaultApp.getVersion())));
    }

    @Override
    protected void persistProvider(@NotNull PrefsNode prefs, @NotNull CachedProvider entry2) {
        BitbucketAccountEntry entry = (BitbucketAccountEntry) entry2;

        ConfigUtils.putString("account", entry.getAccount(), prefs);
        ConfigUtils.putString("accountId", entry.getAccountId(), prefs);

        prefs.putInt("clientType", entry.getClientType().getVersion());
        // Once clientType has been written, the old flag is removed, so later loads read
        // clientType alone.
        prefs.remove("purelyApiV2");
    }

    @Override
    protected void replaceProvider(@NotNull CachedProvider _current, @NotNull CachedProvider _updated) {
        BitbucketAccountEntry current = (BitbucketAccountEntry) _current;
        BitbucketAccountEntry updated = (BitbucketAccountEntry) _updated;

        // Only these three mapped fields are copied; the refresh token is not handled here.
        current.setAccount(updated.getAccount());
        current.setAccountId(updated.getAccountId());
        current.setClientType(updated.getClientType());
    }

}
