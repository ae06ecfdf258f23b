package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A credentials table row for a secret of the secret store, described by its provider and its
 * last usage.
 */
final class SecretInfoRow implements CredentialRow {
  final SecretInfo secretInfo;
  private final String detailText;
  private final String lastUsageText;
  private final TokenStore tokenStore;

  SecretInfoRow(@NotNull SecretInfo secretInfo, @NotNull String detailText, @NotNull String lastUsageText, @NotNull TokenStore tokenStore) {
    this.secretInfo = secretInfo;
    this.detailText = detailText;
    this.lastUsageText = lastUsageText;
    this.tokenStore = tokenStore;
  }

  @Override
  @NotNull
  public String getName() {
    // The name column shows the detail text, and the user column shows the last usage text.
    return detailText;
  }

  @Override
  @NotNull
  public String getType() {
    return "Secret";
  }

  @Override
  @Nullable
  public String getUser() {
    return lastUsageText;
  }

  /**
   * Empty when the store no longer holds the secret.
   */
  @Override
  @NotNull
  public String getSecret(TokenStore tokenStore) {
    // The value is read from the store passed in, under the secret's name.
    return StringUtils.nullToEmpty(tokenStore.getTokenValue(secretInfo.getName()));
  }

  /**
   * Storing no token removes the secret from the store it was listed from.
   */
  @Override
  public void remove() {
    // Removes the secret from the store this row was created with.
    tokenStore.storeToken(secretInfo.getName(), null);
  }
}
