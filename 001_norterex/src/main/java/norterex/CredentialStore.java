/*
 * Declares the storage the authenticator depends on: per-URL password entries, client certificate
 * configs, accepted server fingerprints and the password store holding the secrets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CredentialStore {
  PasswordStore getPasswordStore();
  
  @Nullable
  ServerCredentials findPassword(@NotNull String url);
  
  void addPassword(@NotNull ServerCredentials credentials);
  
  @Nullable
  ClientCertificateConfig findClientCertificate(String url);
  
  void addClientCertificate(ClientCertificateConfig certificate);
  
  @Nullable
  ServerCertificateInfo findSslFingerprint(String url);
  
  void addSslFingerprint(ServerCertificateInfo fingerprint);
  
  void applyPassword(String url, String tokenId, IndexedTokenStoreProvider tokenStoreProvider);
  
  @NotNull
  static String buildKey(@NotNull String url, @NotNull String tokenId, @NotNull String kind) {
    String str = String.valueOf(tokenId) + "\t" + url + "\t" + kind;
    return str;
  }
}
