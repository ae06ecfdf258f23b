/*
 * Stores ClientAccount data in a preferences node under rootUrl, sslClientCertificate, userId,
 * email and accounts. The overrides build an account, fill it from preferences, save it back and
 * copy one account into another, each casting the provider to ClientAccount. Each getter hands
 * applyToProvider two functions, one reading preferences and one reading an account, so the same
 * query works from either source.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preferences-backed store of {@link ClientAccount} entries.
 */
public class ClientAccountStore extends ProviderStore implements AccountView
{
   private final String clientId;

   public ClientAccountStore(@NotNull UUID uuid, @Nullable PrefsNode prefs, @NotNull PasswordStore passwordStore, @NotNull String clientId) {
      super(uuid, prefs, passwordStore);

      this.clientId = clientId;

      // Sets up the three secret keys that ClientAccount reads and writes through its cached
      // settings; key and second argument are identical here.
      this.setStringSetting("refreshToken", "refreshToken");
      this.setStringSetting("manualAccessToken", "manualAccessToken");
      this.setStringSetting("sslClientCertificatePassword", "sslClientCertificatePassword");
   }

   @Override
   @NotNull public String getName()
   {
      return this.clientId;
   }

   @Override
   @Nullable public String getUserId()
   {
      return this.applyToProvider((Function<PrefsNode, String>) (prefs) ->
      {
         return prefs.getString("userId", null);
      }, (Function<ClientAccount, String>) (account) -> {
         return account.getUserId();
      });
   }

   @Override
   @NotNull public Set getAccounts()
   {
      return this.applyToProvider((Function<PrefsNode, Set>) (prefs) ->
      {
         return (Set) ConfigUtils.readCollection("accounts", new HashSet(), prefs);
      }, (Function<ClientAccount, Set>) (account) -> {
         return account.getAccounts();
      });
   }

   @Override
   @NotNull protected CachedProvider createProvider(@NotNull Object context, @NotNull UUID uuid, @NotNull TokenStore tokenStore)
   {
      return new ClientAccount(context, uuid, this.clientId, tokenStore);
   }

   @Override
   protected void writeProvider(@NotNull CachedProvider provider, @NotNull PrefsNode prefs)
   {
      ClientAccount account = (ClientAccount)provider;
      account.setRootUrl(readVersion("rootUrl", prefs));
      account.setSslClientCertificate(ConfigUtils.getPath("sslClientCertificate", prefs));
      // userId, email and accounts are bundled into one CacheKey so restoreState replaces all
      // three together; a missing userId or email reads as null through the getString default.
      account.restoreState(new CacheKey(prefs.getString("userId", null), prefs.getString("email", null), (Set) ConfigUtils.readCollection("accounts", new HashSet(), prefs)));
   }

   @Override
   protected void persistProvider(@NotNull PrefsNode prefs, @NotNull CachedProvider provider)
   {
      ClientAccount account = (ClientAccount)provider;
      // rootUrl goes through this store's putString, while the other values use ConfigUtils
      // helpers; writeProvider reads it back with readVersion.
      this.putString("rootUrl", Assertions.requireNotNull(account).getRootUrl(), prefs);
      ConfigUtils.putPath("sslClientCertificate", account.getSslClientCertificate(), prefs);
      ConfigUtils.putString("userId", account.getUserId(), prefs);
      ConfigUtils.putString("email", account.getEmail(), prefs);
      ConfigUtils.writeCollection("accounts", account.getAccounts(), prefs);
   }

   @Override
   protected void replaceProvider(@NotNull CachedProvider target, @NotNull CachedProvider source)
   {
      ClientAccount targetAccount = (ClientAccount)target;
      ClientAccount sourceAccount = (ClientAccount)source;
      targetAccount.setRootUrl(sourceAccount.getRootUrl());
      targetAccount.setSslClientCertificate(sourceAccount.getSslClientCertificate());
      // Copies through restoreState, so the target's final account set is refilled from the
      // source's unmodifiable view rather than shared.
      targetAccount.restoreState(new CacheKey(sourceAccount.getUserId(), sourceAccount.getEmail(), sourceAccount.getAccounts()));
   }

   @Nullable public ResourceUri getRootUrl()
   {
      return this.applyToProvider((Function<PrefsNode, ResourceUri>) (prefs) ->
      {
         return readVersion("rootUrl", prefs);
      }, (Function<ClientAccount, ResourceUri>) (account) -> {
         return account.getRootUrl();
      });
   }

   @Nullable public String getEmail()
   {
      return this.applyToProvider((Function<PrefsNode, String>) (prefs) ->
      {
         return prefs.getString("email", null);
      }, (Function<ClientAccount, String>) (account) -> {
         return account.getEmail();
      });
   }
}
