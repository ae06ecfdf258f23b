/*
 * Holds exactly one set of SSH credentials, a private key file with its passphrase or a password,
 * which checkCredentials enforces at construction. authenticate uses it to log an sshj client in.
 * With a key file it loads and parses the key and offers public-key auth only. Without one it
 * offers both password and keyboard-interactive auth, each answered by the same PasswordPrompt
 * built around this object.
 */
package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.nio.file.Path;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.AuthMethod;
import net.schmizz.sshj.userauth.method.AuthPassword;
import net.schmizz.sshj.userauth.method.AuthPublickey;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;

import org.jetbrains.annotations.Nullable;

import norterex.Assertions;
import norterex.PathUtils;

final class SshAuthenticator {
    private final Path keyFile;
    private final String passphrase;
    final String password;

    public SshAuthenticator(@Nullable final Path keyFile, @Nullable final String passphrase, @Nullable final String password) {
        checkCredentials(keyFile, passphrase, password);

        this.keyFile = keyFile;
        this.passphrase = passphrase;
        this.password = password;
    }

    public void authenticate(final String userAndHost, final SSHClient sshClient) throws IOException {
        if (keyFile != null) {
            SshConnectionProvider.LOG.debug("trying to login as " + userAndHost + " using" + " the private key file " + PathUtils.getAbsolutePath(keyFile));

            final KeyProvider keyProvider;
            try {
                keyProvider = sshClient.loadKeys(PathUtils.getAbsolutePath(keyFile), passphrase);
                // Reading the public key forces the file to be parsed now, so format errors are
                // raised inside this try and can be translated below rather than surfacing later
                // during auth.
                keyProvider.getPublic(); // Force key parsing.
            } catch (final IOException e) {
                final String message = e.getMessage();
                // An EC key surfaces as this sshj message and is rethrown with a clearer text,
                // with the original details appended. Other IOExceptions pass through unchanged.
                if (message != null && message.contains("Unrecognized PKCS5 key type: EC")) {
                    throw new IOException("ECDSA keys are not supported. Please use an RSA or Ed25519 key instead.\n\nDetails:" + message);
                }
                throw e;
            } catch (final UnsupportedOperationException | IllegalArgumentException e) {
                // Unchecked failures from key loading become IOException, so callers handle a
                // single checked type.
                throw new IOException(e.getMessage());
            }
            sshClient.auth(userAndHost, new AuthMethod[] { new AuthPublickey(keyProvider) });
        } else {
            SshConnectionProvider.LOG.debug("trying to login as " + userAndHost + " using a" + " password");
            PasswordPrompt prompt = new PasswordPrompt(this);
            sshClient.auth(userAndHost, new AuthMethod[] { new AuthPassword(prompt),
                                                           new AuthKeyboardInteractive(new PasswordResponseProvider(prompt)) });
        }

        SshConnectionProvider.LOG.debug("login succeeded");
    }

    private static void checkCredentials(
        @Nullable final Path keyFile,
        @Nullable final String passphrase,
        @Nullable final String password
    ) {
        // Allowed combinations are a key file with a non-null passphrase and no password, or no
        // key file with a non-null password and no passphrase. Any other mix fails the assertions.
        if (keyFile != null) {
            Assertions.requireNotNull(passphrase);
            Assertions.assertTrue(password == null);
        } else {
            Assertions.assertTrue(passphrase == null);
            Assertions.requireNotNull(password);
        }
    }
}
