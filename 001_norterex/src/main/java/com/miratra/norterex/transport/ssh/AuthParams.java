package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.nio.file.Path;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The secret used to log in to an SSH server: a private key with its optional passphrase, or a
 * password.
 */
final class AuthParams {
  @Nullable
  private final Path privateKey;
  @Nullable
  private final String passphrase;
  @Nullable
  private final String password;

  AuthParams(@Nullable Path privateKey, @Nullable String passphrase, @Nullable String password) {
    this.privateKey = privateKey;
    this.passphrase = passphrase;
    this.password = password;
  }

  /**
   * Logs the user in with the private key if there is one, else with the password.
   */
  void authenticate(@NotNull String user, @NotNull SSHClient client) throws IOException {
    if (privateKey != null) {
      String location = privateKey.toAbsolutePath().toString();
      KeyProvider keys = passphrase != null ? client.loadKeys(location, passphrase) : client.loadKeys(location);
      client.authPublickey(user, keys);
    }
    else {
      client.authPassword(user, password != null ? password : "");
    }
  }
}
