/*
 * Opens authenticated SSH clients. Credentials come from a credential store or, when they are
 * missing, not accepted or failing, from an editor dialog shown through the owner scope. connect
 * loops over attempts and counts how many may run before the user is asked again. It checks host
 * keys against a known_hosts file with a verifier built here and stores credentials that
 * succeeded. Each client it returns is tracked so close can disconnect them all and make later
 * connects fail; that list and the close flag are guarded by the instance lock.
 */
package com.miratra.norterex.transport.ssh;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import lombok.SneakyThrows;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.SSHRuntimeException;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.FileNames;
import norterex.Logger2;
import norterex.Log;
import norterex.DisplayManager;
import norterex.OptionHandler;
import norterex.ShellScope;
import norterex.BlockingLoader;
import norterex.MessageDialog2;
import norterex.ComponentKind;
import norterex.PathUtils;
import norterex.SystemProperties;
import norterex.NotificationHandler;
import norterex.Severity;
import norterex.PasswordPrompts;
import norterex.PasswordService;
import norterex.CredentialHolder;
import norterex.SshHostConfig;
import norterex.SshCredentialStore;

final class SshConnectionProvider implements SshAuthUi {
  public static final Logger2 LOG = Log.getLogger("norterex.ssh.client.ui");

  private static final IntegerProperty timeoutProp = new SshTimeoutProperty();
  private static final IntegerProperty connectTimeoutProp = new SshConnectTimeoutProperty();
  private static final BooleanProperty sha256FingerprintProp = new Sha256FingerprintProperty();
  /**
   * Shared by all instances: set while a read-failure dialog is pending and cleared by that
   * dialog's callback, so repeated failures do not stack dialogs.
   */
  private static boolean warningShown;

  /**
   * Clients handed out by connect and not yet closed; only touched while holding the instance
   * lock.
   */
  private final Collection openClients;
  private final SshCredentialStore credentialStore;
  private final PasswordService masterPasswordContext;
  private final NotificationHandler context;
  @Nullable
  final ShellScope owner;
  /**
   * Once close has set this, any connect that authenticates afterwards disconnects its client and
   * fails instead of adding it.
   */
  private boolean closeRequested;
  /**
   * Set only when the credentials editor returns nothing; read through isAborted.
   */
  private boolean authAborted;

  public static SshAuthUi create(SshCredentialStore credentials, NotificationHandler context, @Nullable ShellScope owner) {
    return new SshConnectionProvider(credentials, context, owner);
  }

  private SshConnectionProvider(@NotNull SshCredentialStore credentials, @NotNull NotificationHandler context, @Nullable ShellScope owner) {
    this.openClients = new LinkedList();
    this.credentialStore = credentials;
    this.context = context;
    this.owner = owner;
    this.masterPasswordContext = PasswordPrompts.of(owner);
  }

  @Override
  @SneakyThrows
  public SSHClient connect(
      @NotNull String nick,
      @NotNull String hostname,
      int port,
      @NotNull SshHostConfig authConfig,
      @NotNull Path absoluteFilename
  ) {
    // connect waits on the network and on dialogs, so it is refused on the display thread.
    DisplayManager.checkNotSwtThread();
    LOG.debug("Connecting as '" + nick + "' to " + hostname + ":" + port);
    SshCredentials authData = this.credentialStore.findSession(hostname, nick);
    boolean showCredentialsDialog;
    // Stored credentials skip the editor only if they were accepted, their secret can be unlocked
    // and it is set; in every other case the first attempt starts with the editor.
    if (null != authData && authData.hasCredentials()) {
      if (!authData.isAccepted()) {
        LOG.debug("Credentials for " + hostname + " are not accepted");
        showCredentialsDialog = true;
      } else {
        showCredentialsDialog = false;
        String prompt = null;
        Path privateKey = authData.getPrivateKey();
        CredentialHolder credential;
        if (null != privateKey) {
          credential = this.credentialStore.createHandler(privateKey);
          prompt = "Passphrase for private key";
        } else {
          credential = authData.getPassword();
          prompt = "Password";
        }

        // A false result is treated as the master password prompt being cancelled, which aborts
        // the whole connect instead of falling back to the editor.
        if (!credential.contains(this.masterPasswordContext)) {
          LOG.warn("master password cancelled, aborting");
          throw new IOException("Master password request cancelled.");
        }

        boolean isNotSet = !credential.isEnabled();
        if (isNotSet) {
          showCredentialsDialog = true;
          LOG.debug(prompt + " for " + hostname + " not set.");
        }
      }
    } else {
      LOG.debug("No credentials found for " + hostname);
      showCredentialsDialog = true;
      // No usable stored session: start from fresh credentials pre-filled with a private key found
      // on disk, if any, and open the editor first.
      authData = SshCredentials.create(nick, hostname, this.credentialStore.getSshSettings());
      Path identityFile = this.findPrivateKeyPath(nick, hostname, authConfig);
      if (null != identityFile) {
        authData.setPrivateKey(identityFile);
      }
    }

    // loopMax counts attempts that may run without prompting. With stored credentials, 2 gives two
    // silent attempts; if both fail, the third iteration opens the editor, sets loopMax to 1 and
    // tries, and a failure there still allows one silent retry before the editor opens again.
    int loopMax = showCredentialsDialog ? 0 : 2;
    String lastMessage = null;
    SSHClient connectedClient = null;
    while (true) {
      boolean authenticated;
      if (loopMax > 0) {
        --loopMax;
        authenticated = true;
      } else {
        authenticated = false;
      }
      if (!authenticated) {
        // A null result means the editor was cancelled or there is no owner to show it; both end
        // the connect as aborted.
        authData = this.promptCredentials(authData, lastMessage);
        if (null == authData) {
          this.authAborted = true;
          throw new IOException("Authentication aborted");
        }
        // after new input, one more attempt is made before asking again
        loopMax = 1;
      }

      LOG.debug("Connecting to " + hostname + ":" + port);
      // A new client is built for every attempt, because the client of a failed attempt is
      // disconnected in the finally block below.
      DefaultConfig config = new DefaultConfig();
      SSHClient sshClient = new SSHClient(config);
      sshClient.addHostKeyVerifier(this.createHostKeyVerifier(absoluteFilename));
      // Both timeout properties are in seconds and are turned into milliseconds, so a value of 30
      // becomes 30000.
      sshClient.setConnectTimeout(connectTimeoutProp.getValue() * 1000);
      sshClient.setTimeout(timeoutProp.getValue() * 1000);
      // A connect failure here is outside the retry handling and goes to the caller without
      // prompting.
      sshClient.connect(hostname, port);
      boolean shouldDisconnect = true;
      try {
        try {
          SshAuthenticator authCredential = this.toAuthParams(authData);
          authCredential.authenticate(nick, sshClient);
        } catch (IOException ex) {
          LOG.warn("could not authenticate, trying again", ex);
          // The server's allowed authentication methods are logged to show why the chosen method
          // may have failed.
          for (String method : sshClient.getUserAuth().getAllowedMethods()) {
            LOG.info("allowedMethod = " + method);
          }

          lastMessage = ex.getMessage();
          // continue leaves through the finally block with shouldDisconnect still true, so the
          // failed client is disconnected before the next iteration.
          continue;
        } catch (IllegalStateException ex) {
          LOG.warn("could not authenticate, trying again", ex);
          lastMessage = ex.getMessage();
          continue;
        }

        // Only credentials that just authenticated are written back to the store.
        this.credentialStore.storeSession(authData);
        // Taken under the same lock as close: a client is either added before close runs and
        // disconnected by it, or sees the close request here and is disconnected in finally.
        synchronized (this) {
          if (this.closeRequested) {
            LOG.warn("aborting connection because of close-request");
            throw new IOException();
          }

          this.openClients.add(sshClient);
          shouldDisconnect = false;
          connectedClient = sshClient;
        }
      } finally {
        if (shouldDisconnect) {
          sshClient.disconnect();
        }

      }

      // Reached only after the client was added, so the returned value is not null.
      return connectedClient;
    }
  }

  /**
   * Marks the provider closed so in-flight connects give up, then disconnects and removes each
   * tracked client; a disconnect error is logged and the loop goes on to the next client.
   */
  @Override
  public synchronized void close() {
    LOG.debug("close-request");
    this.closeRequested = true;

    SSHClient client;
    for (Iterator iter = this.openClients.iterator(); iter.hasNext(); iter.remove()) {
      client = (SSHClient) iter.next();

      try {
        client.disconnect();
      } catch (IOException ex) {
        LOG.error("Error closing SSH client", ex);
      }
    }

  }

  @Override
  public boolean isAborted() {
    return this.authAborted;
  }

  /**
   * Reports a known-hosts file that could not be read: with an owner scope it shows an error
   * dialog on the display thread, otherwise it shows a notification with the same texts; the
   * exception is always logged.
   */
  void reportReadFailure(Path file, java.lang.Exception e) {
    LOG.error("could not read " + PathUtils.getAbsolutePath(file), e);
    String helpTopicId = "known-hosts-failed-to-read";
    final String text1 = "Could not read " + PathUtils.getName(file) + ".";
    final String text2 = "The file " + FileNames.toDisplayName(file) + " could not be read. Cause: " + e.getMessage();
    if (null != this.owner) {
      // The flag is tested and set inside the display-thread task and cleared by the dialog's
      // result callback, so a second failure while a dialog is open shows nothing new.
      DisplayManager.asyncExec(() -> {
        if (!SshConnectionProvider.warningShown) {
          SshConnectionProvider.warningShown = true;
          MessageDialog2.error("sgSshClientSshServerVerificationFailed", "SSH Server Verification", text1, text2, false, this.owner, new ComponentKind[0])
              .setCallback((OptionHandler) result -> SshConnectionProvider.warningShown = false);
        }
      });
    } else {
      KnownHostsFailureNotice msg = new KnownHostsFailureNotice(this, helpTopicId, null, text1, Severity.ERROR, null, true, this.context, text2);
      msg.show();
    }

  }

  @NotNull
  private HostKeyVerifier createHostKeyVerifier(final Path hostsPath) {
    return new KnownHostsVerifier(this, hostsPath);
  }

  /**
   * Returns either a SHA-256 digest of the key's SSH wire encoding, Base64 with padding and
   * prefixed by SHA256:, or, when the property is off, the fingerprint from the SSH library's own
   * helper.
   */
  String fingerprint(PublicKey key) {
    if (sha256FingerprintProp.getValueSynchronized()) {
      MessageDigest digest;
      try {
        digest = SecurityUtils.getMessageDigest("SHA-256");
      } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
        throw new SSHRuntimeException(ex);
      }

      digest.update((new Buffer.PlainBuffer()).putPublicKey(key).getCompactData());
      byte[] fp = digest.digest();
      return "SHA256:" + Base64.getEncoder().encodeToString(fp);
    } else {
      return SecurityUtils.getFingerprint(key);
    }
  }

  @Nullable
  private Path findPrivateKeyPath(String nick, String hostname, SshHostConfig authConfig) {
    SshCredentials authData = this.credentialStore.findSession(hostname, nick);
    Path identityFile = null != authData ? authData.getPrivateKey() : null;
    if (null == identityFile) {
      identityFile = authConfig.getIdentityFile();
    }

    Path privateKeyPath;
    if (null == identityFile) {
      privateKeyPath = PathUtils.resolveChild(Paths.get(SystemProperties.userHome), ".ssh/id_rsa");
      if (Files.isRegularFile(privateKeyPath)) {
        identityFile = privateKeyPath;
      } else {
        privateKeyPath = PathUtils.resolveChild(Paths.get(SystemProperties.userHome), ".ssh/id_dsa");
        if (Files.isRegularFile(privateKeyPath)) {
          identityFile = privateKeyPath;
        }
      }
    }

    return identityFile;
  }

  @Nullable
  private SshCredentials promptCredentials(@NotNull final SshCredentials credentials, @Nullable final String lastMessage) {
    SshCredentials authData = null;
    if (null != this.owner) {
      SshCredentialsEditor result = (SshCredentialsEditor) BlockingLoader.getResult(
          () -> new SshCredentialsEditor(credentials.getServerName(), credentials.getUserName(), lastMessage, credentials, masterPasswordContext, credentialStore, credentialStore.getSshSettings(), owner));
      if (null != result) {
        authData = result.getCredentials();
      }
    }

    return authData;
  }

  @NotNull
  private SshAuthenticator toAuthParams(SshCredentials authData) {
    // A key's passphrase and a plain password are exclusive; only one SshAuthenticator slot is filled.
    String password = null;
    Path privateKey = authData.getPrivateKey();
    if (null != privateKey) {
      // With a private key, its passphrase comes from the store's handler for that key path and
      // the session's password is ignored.
      CredentialHolder passwordCredential = this.credentialStore.createHandler(privateKey);
      password = passwordCredential.getSecret();
      return new SshAuthenticator(privateKey, password, null);
    } else {
      CredentialHolder passwordCredential = authData.getPassword();
      password = passwordCredential.getSecret();
      return new SshAuthenticator(null, null, password);
    }
  }

}
