package norterex;

import com.miratra.norterex.transport.ssh.SshCredential;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds SSH key passphrases, SSH credentials and asked HTTP passwords, each mirrored by a node
 * list in credentials.yml; every in-memory change also adds or removes the matching node.
 */
public final class CredentialStore2 extends ConfigStore implements SshCredentialRegistry, HttpPasswordRegistry {

  private static final Logger2 log = Log.getLogger("norterex.transport");

  // path -> passphrase
  private final Map<Path, CredentialHolder> passphraseByPath = new HashMap<>();
  final List<SshCredential> sshCredentials = new ArrayList<>();
  final List<CredentialEntry2> httpPasswords = new ArrayList<>();

  final PasswordStore storage;
  final PrefsGroup privateKeyStore;
  final PrefsGroup sshCredentialStore;
  final PrefsGroup askedPasswordStore;

  public static CredentialStore2 create(@NotNull Path home, ChangeListener4 changeListener, PasswordStore storage, @NotNull Set deferredChangeNotifierTypes) {
    Path storePath = home.resolve("credentials.yml");
    return new CredentialStore2(storePath, changeListener, storage, deferredChangeNotifierTypes);
  }

  /**
   * Loading drops persisted nodes that no longer parse, so the file is pruned as a side effect of
   * construction.
   */
  private CredentialStore2(Path storePath, ChangeListener4 changeListener, PasswordStore storage, Set deferredChangeNotifierTypes) {
    super(storePath, changeListener, deferredChangeNotifierTypes);

    this.storage = storage;
    privateKeyStore = root.getOrCreateList("privateKeys");

    // Lets SSH credentials resolve a key reference to the path loaded just above, so private keys
    // must be read before SSH credentials.
    Map<PrefsNode, Path> pathByKeyNode = new HashMap<>();
    for (PrefsNode pathNode : privateKeyStore.listNodes()) {
      Path path = ConfigUtils.getPath("file", pathNode);
      CredentialHolder passphrase = storage.loadEntry(pathNode, "passphrase");
      // A key entry without a path or a stored passphrase is deleted instead of kept half-loaded.
      if (path == null || passphrase == null) {
        privateKeyStore.removeNode(pathNode);
        continue;
      }

      passphraseByPath.put(path, passphrase);
      pathByKeyNode.put(pathNode, path);
    }

    sshCredentialStore = root.getOrCreateList("sshCredentials");
    for (PrefsNode sshNode : sshCredentialStore.listNodes()) {
      SshCredential sshCredential = SshCredential.fromNode(sshNode, storage, keyNode -> pathByKeyNode.get(getRef(sshNode, keyNode)));
      if (sshCredential == null) {
        sshCredentialStore.removeNode(sshNode);
        continue;
      }

      sshCredentials.add(sshCredential);
    }

    askedPasswordStore = root.getOrCreateList("askedPasswords");
    // Only the first entry per URL survives; later duplicates and unreadable entries are removed
    // from the store.
    Set<String> knownServers = new HashSet<>();
    for (PrefsNode passwordNode : askedPasswordStore.listNodes()) {
      CredentialEntry2 entry = CredentialEntry2.fromNode(passwordNode, storage);
      if (entry != null && knownServers.add(entry.getUrl())) {
        httpPasswords.add(entry);
      } else {
        askedPasswordStore.removeNode(passwordNode);
      }
    }
  }

  @NotNull
  @Override
  public CredentialHolder getPassphrase(@NotNull Path path) {
    return Assertions.requireNotNull(((LockedConfig) root).write(() -> {
      CredentialHolder passphrase = passphraseByPath.get(path);
      if (passphrase == null) {
        passphrase = new PrivateKeyPassphrase(this, storage, path);
        passphraseByPath.put(path, passphrase);
      }

      return passphrase;
    }));
  }

  @Override
  public PasswordStore getDefaultFileName() {
    return storage;
  }

  @Nullable
  @Override
  public SshCredential findSshCredential(String host, String user) {
    return ((LockedConfig) root).read(() -> {
      for (SshCredential sshCredential : sshCredentials) {
        if ((host == null || host.equals(sshCredential.getHost())) && Objects.equals(user, sshCredential.getUser())) {
          return sshCredential;
        }
      }

      return null;
    });
  }

  /**
   * Replaces any other credential with the same host and user. If this exact instance is already
   * listed it only gets a node when it lacks one, and the loop stops early.
   */
  @Override
  public void saveSshCredential(SshCredential sshCredential) {
    ((LockedConfig) root).write(() -> {
      // The flag is set on the incoming credential whatever path is taken below.
      sshCredential.setRemoved(true);

      Iterator<SshCredential> it = sshCredentials.iterator();
      while (it.hasNext()) {
        SshCredential known = it.next();

        if (known == sshCredential) {
          if (sshCredential.getNode() == null) {
            PrefsNode sshNode = sshCredentialStore.addNode();
            sshCredential.setNode(sshNode);
          }

          return null;
        }

        if (Objects.equals(sshCredential.getHost(), known.getHost()) && Objects.equals(sshCredential.getUser(), known.getUser())) {
          it.remove();

          PrefsNode sshNode = known.getNode();
          if (sshNode != null) {
            sshCredentialStore.removeNode(sshNode);
            known.setNode(null);
          }
        }
      }

      sshCredentials.add(sshCredential);

      PrefsNode sshNode = sshCredentialStore.addNode();
      sshCredential.setNode(sshNode);

      return null;
    });
  }

  @Nullable
  @Override
  public CredentialEntry2 findHttpPassword(@NotNull String url) {
    return ((LockedConfig) root).read(() -> {
      log.debug("Get http password for '" + url + "'.");

      if (log.isTraceEnabled()) {
        logIfEnabled();
      }

      for (CredentialEntry2 knownPassword : httpPasswords) {
        if (Objects.equals(url, knownPassword.getUrl())) {
          return knownPassword;
        }
      }

      return null;
    });
  }

  @Override
  public void addHttpPassword(@NotNull CredentialEntry2 entry) {
    ((LockedConfig) root).write(() -> {
      String url = entry.getUrl();

      log.debug("Add http password for '" + url + "'.");

      if (findHttpPassword(url) == entry) {
        log.debug(" ... already known.");
        logIfEnabled();
        return null;
      }

      // drop all other entries for the same URL
      removeHttpPassword(url);

      // An entry arriving with a node already attached is logged as an error with the full list
      // and store, then given a new node anyway.
      if (entry.getNode() != null) {
        log.error("addAskedPassword for " + url);
        logKnownPasswords();
        log.error("askedPasswordList: " + SettingsFiles.toYaml(askedPasswordStore));
      }

      httpPasswords.add(entry);

      PrefsNode entryNode = askedPasswordStore.addNode();
      entry.setNode(entryNode);

      logIfEnabled();

      return null;
    });
  }

  /**
   * Removes every entry for the URL, in memory and in the store; an unknown URL changes nothing.
   */
  public void removeHttpPassword(@NotNull String url) {
    ((LockedConfig) root).write(() -> {
      log.debug("Remove http password for '" + url + "'.");

      Iterator<CredentialEntry2> it = httpPasswords.iterator();
      while (it.hasNext()) {
        CredentialEntry2 entry = it.next();
        if (Objects.equals(url, entry.getUrl())) {
          it.remove();

          PrefsNode entryNode = entry.getNode();
          if (entryNode != null) {
            askedPasswordStore.removeNode(entryNode);
            entry.setNode(null);
          }
        }
      }

      logIfEnabled();

      return null;
    });
  }

  /**
   * SSH entries come first, then HTTP entries, each in stored order.
   */
  public List<CredentialEntry> listEntries(PathAliases context) {
    return Assertions.requireNotNull(((LockedConfig) root).read(() -> {
      List<CredentialEntry> entries = new ArrayList<>();

      for (SshCredential sshCredential : sshCredentials) {
        entries.add(new SshCredentialEntry(this, sshCredential, context));
      }

      for (CredentialEntry2 httpPassword : httpPasswords) {
        entries.add(new HttpCredentialEntry(this, httpPassword));
      }

      return entries;
    }));
  }

  public void clear() {
    ((LockedConfig) root).write(() -> {
      passphraseByPath.clear();
      privateKeyStore.clear();
      sshCredentials.clear();
      sshCredentialStore.clear();
      httpPasswords.clear();
      askedPasswordStore.clear();
      return null;
    });
  }

  @NotNull
  public List<CredentialEntry2> getHttpPasswords() {
    return Collections.unmodifiableList(httpPasswords);
  }

  public void savePassphrases() {
    ((LockedConfig) root).write(() -> {
      for (Map.Entry<Path, CredentialHolder> e : passphraseByPath.entrySet()) {
        storage.setEntry(e.getValue());
      }
      return null;
    });
  }

  /**
   * A key still referenced by any SSH credential is kept; otherwise its cached passphrase and all
   * nodes with its path are removed. Callers hold the write lock.
   */
  final void removeKey(@Nullable Path path) {
    if (path == null || hasCredentialForPath(path)) {
      return;
    }

    passphraseByPath.remove(path);

    for (PrefsNode pathNode : privateKeyStore.listNodes()) {
      Path nodePath = ConfigUtils.getPath("file", pathNode);
      if (path.equals(nodePath)) {
        privateKeyStore.removeNode(pathNode);
      }
    }
  }

  private boolean hasCredentialForPath(Path path) {
    for (SshCredential sshCredential : sshCredentials) {
      if (path.equals(sshCredential.getKeyPath())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Dumps the password list only at debug level, and it is written at info level.
   */
  private void logIfEnabled() {
    if (log.isDebugEnabled()) {
      logKnownPasswords();
    }
  }

  private void logKnownPasswords() {
    log.info("Known http passwords:");
    for (CredentialEntry2 httpPassword : httpPasswords) {
      log.info("  '" + httpPassword.getUrl() +
          "' user=" + httpPassword.getUser() +
          " passwordKnown=" + httpPassword.getPassphrase().isEnabled() +
          " passwordStored=" + httpPassword.getPassphrase().isLocked());
    }
  }
}
