package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.FileNames;
import norterex.MessageDialogs;

/**
 * Checks server keys against the known_hosts file. A host without an entry is shown to the user
 * with its key fingerprint, and an accepted key is appended to the file; a key that differs from
 * the stored one is refused.
 */
final class KnownHostsVerifier implements HostKeyVerifier {
  private final SshConnectionProvider owner;
  private final Path hostsPath;
  @Nullable
  private OpenSSHKnownHosts knownHosts;
  /**
   * Tracked apart from knownHosts, so a failed read leaves knownHosts null and is not retried.
   */
  private boolean loaded;

  KnownHostsVerifier(@NotNull SshConnectionProvider owner, @NotNull Path hostsPath) {
    this.owner = owner;
    this.hostsPath = hostsPath;
  }

  @Override
  public boolean verify(String hostname, int port, PublicKey key) {
    final OpenSSHKnownHosts knownHosts = load();
    // A file that can't be read verifies nothing, so the connection is refused.
    return null != knownHosts && knownHosts.verify(hostname, port, key);
  }

  @Override
  public List<String> findExistingAlgorithms(String hostname, int port) {
    final OpenSSHKnownHosts knownHosts = load();
    // An unreadable file yields no known algorithms rather than an error.
    return null != knownHosts ? knownHosts.findExistingAlgorithms(hostname, port) : Collections.emptyList();
  }

  /**
   * The file is read once per verifier; a read failure is reported once and gives null.
   */
  @Nullable
  private synchronized OpenSSHKnownHosts load() {
    if (!this.loaded) {
      // Set before the read, so a failure is reported once and later calls return null at once.
      this.loaded = true;
      try {
        this.knownHosts = new PromptingKnownHosts(this, this.hostsPath);
      } catch (IOException ex) {
        this.owner.reportReadFailure(this.hostsPath, ex);
      }
    }
    return this.knownHosts;
  }

  /**
   * Without an owner shell nobody can be asked, so an unknown host is refused.
   */
  boolean acceptUnknownHost(@NotNull String hostname, @NotNull PublicKey key) {
    if (null == this.owner.owner) {
      SshConnectionProvider.LOG.warn("Unknown host " + hostname + " refused, no UI to ask");
      return false;
    }
    return MessageDialogs.askQuestion("sgSshClientUnknownHost",
        "SSH Server Verification",
        "The authenticity of host '" + hostname + "' can't be established.",
        KeyType.fromKey(key) + " key fingerprint is " + this.owner.fingerprint(key) + ".\n\n"
            + "Do you want to continue connecting and add the key to " + FileNames.toDisplayName(this.hostsPath) + "?",
        "Connect",
        false,
        this.owner.owner);
  }

  void reportChangedKey(@NotNull String hostname, @NotNull PublicKey key) {
    // Logged even when there is no shell to show the error in.
    SshConnectionProvider.LOG.warn("Host key for " + hostname + " has changed, new fingerprint " + this.owner.fingerprint(key));
    if (null != this.owner.owner) {
      MessageDialogs.showError("sgSshClientHostKeyChanged",
          "SSH Server Verification",
          "The host key for '" + hostname + "' has changed.",
          "The " + KeyType.fromKey(key) + " key the server sent (fingerprint " + this.owner.fingerprint(key) + ") differs from the one stored in "
              + FileNames.toDisplayName(this.hostsPath) + ". Remove the old entry from that file if the change is expected.",
          false,
          this.owner.owner);
    }
  }

  /**
   * OpenSSHKnownHosts calls hostKeyUnverifiableAction for hosts without an entry and
   * hostKeyChangedAction for a mismatching key. These overrides route both to the verifier.
   */
  private static final class PromptingKnownHosts extends OpenSSHKnownHosts {
    private final KnownHostsVerifier verifier;

    PromptingKnownHosts(@NotNull KnownHostsVerifier verifier, @NotNull Path hostsPath) throws IOException {
      super(hostsPath.toFile());
      this.verifier = verifier;
    }

    @Override
    protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
      if (!this.verifier.acceptUnknownHost(hostname, key)) {
        return false;
      }
      try {
        HostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
        // Added to the in-memory entries first, so this verifier accepts the host again even if
        // writing the file fails.
        this.entries.add(entry);
        write(entry);
      } catch (IOException ex) {
        // The key stays accepted for this connection even if it can't be stored.
        SshConnectionProvider.LOG.error("could not write " + khFile, ex);
      }
      return true;
    }

    @Override
    protected boolean hostKeyChangedAction(String hostname, PublicKey key) {
      this.verifier.reportChangedKey(hostname, key);
      // False refuses the connection; the stored entry is never replaced here.
      return false;
    }
  }
}
