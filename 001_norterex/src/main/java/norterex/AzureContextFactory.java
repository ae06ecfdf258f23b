package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Resolves the access token of one Azure DevOps account: its manually entered token, then the
 * session token cached for the account, then a refresh with the account's refresh token. The
 * result is an AzureContext for that account.
 */
class AzureContextFactory extends TokenRefresher {
  @NotNull
  private final ClientAccount account;

  AzureContextFactory(@NotNull ClientAccount account) {
    this.account = account;
  }

  @Nullable
  @Override
  protected String loadAccessToken(@NotNull Object parameters) {
    // The parameters are never consulted; every token comes from the one account.
    return this.account.getManualAccessToken();
  }

  @Nullable
  @Override
  protected String loadRefreshToken(@NotNull Object parameters) {
    return this.account.getRefreshToken();
  }

  @Override
  protected void storeRefreshToken(@NotNull String refreshToken) {
    // The account keeps the refresh token that the base class hands over, so the next refresh uses
    // it.
    this.account.setRefreshToken(refreshToken);
  }

  @Override
  protected CachedToken loadCachedToken(@NotNull Object parameters) {
    return this.account.getSession();
  }

  @Override
  protected void storeCachedToken(@NotNull Object parameters, @NotNull CachedToken cachedToken) {
    this.account.putSession(cachedToken);
  }

  @Override
  protected Object wrapResult(@NotNull TokenSource tokenSource, @NotNull Object parameters) {
    // The context ties the token source to this account.
    return new AzureContext(tokenSource, this.account);
  }

  /**
   * Azure DevOps takes the refresh token as the assertion of a refresh_token grant.
   */
  @Override
  protected JSONObject requestToken(@NotNull String refreshToken, @NotNull Object parameters, @NotNull FingerprintStore store, @NotNull UrlOpener urlHandler, @Nullable ShellScope messageChannel) throws IOException {
    return AzureDevOpsApi.sendOAuthRequest(AzureDevOpsApi.getTokenUrl(), AzureDevOpsApi.buildTokenRequestBody("refresh_token", refreshToken), store, urlHandler, messageChannel);
  }
}
