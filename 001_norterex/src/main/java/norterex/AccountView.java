/*
 * Gives read access to an account's user id and account set, shared by a single account and a
 * preferences-backed store of accounts. The static helpers read the root URL from whichever of
 * those two concrete types is passed and throw BugException for any other implementation.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AccountView extends ProviderInfo
{
   @Nullable String getUserId();

   @NotNull Set getAccounts();

   static boolean isRootUrlMissing(@NotNull AccountView account)
   {
      if (account instanceof ClientAccount)
      {
         return ((ClientAccount)account).getRootUrl() == null;
      }
      else if (account instanceof ClientAccountStore)
      {
         return ((ClientAccountStore)account).getRootUrl() == null;
      }
      else
      {
         throw new BugException();
      }
   }

   /**
    * Returns the account's own root URL if set, otherwise the location of the default HTTPS
    * trusted-server endpoint.
    */
   static ResourceUri resolveRootUrl(@NotNull AccountView account)
   {
      ResourceUri rootUrl;
      if (account instanceof ClientAccount)
      {
         rootUrl = ((ClientAccount)account).getRootUrl();
      }
      else
      {
         if (!(account instanceof ClientAccountStore))
         {
            throw new BugException();
         }

         rootUrl = ((ClientAccountStore)account).getRootUrl();
      }

      // Without a configured root URL, fall back to the default endpoint location.
      return rootUrl != null ? rootUrl : ProviderEndpoint.forTrustedServer(UrlScheme.HTTPS).getLocation(false);
   }
}
