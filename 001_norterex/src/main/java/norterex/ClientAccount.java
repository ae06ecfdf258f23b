/*
 * Holds one account's connection data. Root URL, certificate path, user id, e-mail and account set
 * are plain fields. Refresh token, manual access token and certificate password go through
 * inherited cached-setting calls under fixed keys. Sessions sit in a static map keyed by root URL
 * plus e-mail, so instances with equal pairs share one session, and changing either value later
 * points the account at another entry. Each session method locks the instance first, then the
 * shared map.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Account with root URL, user, e-mail, accounts and secret settings.
 */
public final class ClientAccount extends CachedProvider implements AccountView
{
   /*
    * Sessions are shared across all instances, keyed by root URL and e-mail.
    */
   private static final Map sessionCache = new HashMap();

   @NotNull
   private final Set accounts = new HashSet();
   @Nullable
   private ResourceUri rootUrl;
   @Nullable
   private Path sslClientCertificate;
   @Nullable
   private String userId;
   @Nullable
   private String email;

   public ClientAccount(@NotNull Object context, @NotNull UUID uuid, @NotNull String clientId, @NotNull TokenStore tokenStore) {
      super(context, uuid, clientId, tokenStore);
   }

   @Override
   public boolean isSupported()
   {
      // Usable only when an e-mail is known and at least one token, refresh or manually entered
      // access token, is stored.
      return this.email != null && (this.getRefreshToken() != null || this.getManualAccessToken() != null);
   }

   @Override
   @Nullable public String getUserId()
   {
      return this.userId;
   }

   /**
    * Replaces user id, e-mail and the account set as one step; state.third must be a collection of
    * account entries.
    */
   public void restoreState(@NotNull CacheKey state)
   {
      this.userId = (String) state.first;
      this.email = (String) state.second;
      // The field is final, so the set is refilled in place rather than swapped, and views already
      // handed out by getAccounts see the new contents.
      CollectionUtils.replaceContents(this.accounts, (Collection) state.third);
   }

   @Override
   @NotNull public Set getAccounts()
   {
      // Read-only live view: callers cannot change it, but it follows later restoreState calls.
      return Collections.unmodifiableSet(this.accounts);
   }

   @Nullable public ResourceUri getRootUrl()
   {
      return this.rootUrl;
   }

   public void setRootUrl(@Nullable ResourceUri rootUrl)
   {
      this.rootUrl = rootUrl;
   }

   @Nullable public String getRefreshToken()
   {
      return this.getCachedSetting("refreshToken");
   }

   public void setRefreshToken(@Nullable String refreshToken)
   {
      this.putCachedSetting("refreshToken", refreshToken);
   }

   @Nullable public String getManualAccessToken()
   {
      return this.getCachedSetting("manualAccessToken");
   }

   public void setManualAccessToken(@Nullable String accessToken)
   {
      this.putCachedSetting("manualAccessToken", accessToken);
   }

   @Nullable public Path getSslClientCertificate()
   {
      return this.sslClientCertificate;
   }

   public void setSslClientCertificate(@Nullable Path certificate)
   {
      this.sslClientCertificate = certificate;
   }

   @Nullable public String getSslClientCertificatePassword()
   {
      return this.getCachedSetting("sslClientCertificatePassword");
   }

   public void setSslClientCertificatePassword(@Nullable String password)
   {
      this.putCachedSetting("sslClientCertificatePassword", password);
   }

   @Nullable
   public String getEmail()
   {
      return this.email;
   }

   @Nullable public synchronized CachedToken getSession()
   {
      synchronized (ClientAccount.sessionCache)
      {
         // A fresh pair is built on each call, so matching depends on the pair's equality of root
         // URL and e-mail, not on which instance stored the session.
         return (CachedToken) ClientAccount.sessionCache.get(new Pair2(this.rootUrl, this.email));
      }
   }

   public synchronized void putSession(@Nullable CachedToken session)
   {
      synchronized (ClientAccount.sessionCache)
      {
         // Storing null leaves a key mapped to null, which getSession reports the same as no
         // session.
         ClientAccount.sessionCache.put(new Pair2(this.rootUrl, this.email), session);
      }
   }

   public synchronized void clearSession()
   {
      synchronized (ClientAccount.sessionCache)
      {
         ClientAccount.sessionCache.remove(new Pair2(this.rootUrl, this.email));
      }
   }
}
