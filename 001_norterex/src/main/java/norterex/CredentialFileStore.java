/*
 * Keeps SSH credentials, HTTP passwords and private-key passphrases in memory and mirrors each one
 * to a node in a persisted settings tree backed by credentials.yml under the home path. The
 * constructor loads the three groups and deletes nodes that fail to load. After that, lookups run
 * inside root.read and changes run inside root.write, where a list entry and its node are added or
 * removed together. Passphrases are cached per key path, and a key's node is dropped only once no
 * SSH credential still refers to that path. CredentialEntry wrappers from listEntries call back
 * into these lists and groups when they are removed.
 */
package norterex;

import com.miratra.norterex.transport.ssh.SshCredentials;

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

public final class CredentialFileStore extends ConfigStore implements SshCredentialStore, CredentialCache {

  private static final Logger2 log = Log.getLogger("norterex.transport");

  // path -> passphrase
  private final Map<Path, CredentialHolder> passphraseByPath = new HashMap<>();
  /**
   * Kept in insertion order: findSession returns the first match, and listEntries shows entries in
   * this order.
   */
  final List<SshCredentials> sshCredentials = new ArrayList<>();
  /**
   * At most one entry per remote id after loading. savePassword and removeHttpPassword keep it
   * that way by dropping every entry for a URL before adding one.
   */
  final List<StoredHttpPassword> httpPasswords = new ArrayList<>();

  final PasswordStore storage;
  final PrefsGroup privateKeyStore;
  final PrefsGroup sshCredentialStore;
  final PrefsGroup askedPasswordStore;

  public static CredentialFileStore create(@NotNull Path home, SettingsDirtyListener changeListener, PasswordStore storage, @NotNull Set deferredChangeNotifierTypes) {
    Path storePath = home.resolve("credentials.yml");
    return new CredentialFileStore(storePath, changeListener, storage, deferredChangeNotifierTypes);
  }

  private CredentialFileStore(Path storePath, SettingsDirtyListener changeListener, PasswordStore storage, Set deferredChangeNotifierTypes) {
    super(storePath, changeListener, deferredChangeNotifierTypes);

    this.storage = storage;
    privateKeyStore = root.getOrAddGroup("privateKeys");

    // Maps each loaded key node to its file path, so SSH credentials, which refer to key nodes,
    // can be resolved to paths below.
    Map<PrefsNode, Path> pathByKeyNode = new HashMap<>();
    for (PrefsNode pathNode : privateKeyStore.getNodes()) {
      Path path = ConfigUtils.getPath("file", pathNode);
      CredentialHolder passphrase = storage.loadEntry(pathNode, "passphrase");
      // A node without a file path or without a stored passphrase is deleted from the store rather
      // than kept half-loaded.
      if (path == null || passphrase == null) {
        privateKeyStore.remove(pathNode);
        continue;
      }

      passphraseByPath.put(path, passphrase);
      pathByKeyNode.put(pathNode, path);
    }

    sshCredentialStore = root.getOrAddGroup("sshCredentials");
    for (PrefsNode sshNode : sshCredentialStore.getNodes()) {
      // The resolver turns a key reference from the SSH node into a path through pathByKeyNode; a
      // reference to a key node pruned above yields null.
      SshCredentials sshCredential = SshCredentials.load(sshNode, storage, keyNode -> pathByKeyNode.get(getRef(sshNode, keyNode)));
      // Credentials that SshCredentials.load can't rebuild are deleted from the store as well.
      if (sshCredential == null) {
        sshCredentialStore.remove(sshNode);
        continue;
      }

      sshCredentials.add(sshCredential);
    }

    askedPasswordStore = root.getOrAddGroup("askedPasswords");
    Set<String> knownServers = new HashSet<>();
    for (PrefsNode passwordNode : askedPasswordStore.getNodes()) {
      StoredHttpPassword entry = StoredHttpPassword.load(passwordNode, storage);
      // HashSet.add returns false on a repeat. With two nodes for the same remote id, the first is
      // kept and the second is deleted, as is any node that fails to load.
      if (entry != null && knownServers.add(entry.getRemoteId())) {
        httpPasswords.add(entry);
      } else {
        askedPasswordStore.remove(passwordNode);
      }
    }
  }

  @NotNull
  @Override
  public CredentialHolder createHandler(@NotNull Path path) {
    // Creates at most one holder per path and caches it, so repeated calls for the same path
    // return the same instance; savePassphrases later writes every cached holder.
    return (CredentialHolder) Assertions.requireNotNull(((LockedContainer) root).write(() -> {
      CredentialHolder passphrase = passphraseByPath.get(path);
      if (passphrase == null) {
        passphrase = new PrivateKeyPassphrase(this, storage, path);
        passphraseByPath.put(path, passphrase);
      }

      return passphrase;
    }));
  }

  @Override
  public PasswordStore getPasswordStore() {
    return storage;
  }

  @Override
  public PasswordStore getSshSettings() {
    return storage;
  }

  @Nullable
  @Override
  public SshCredentials findSession(String host, String user) {
    // A null host matches any server, but user is compared with Objects.equals, so a null user
    // matches only credentials whose user name is null. Example: host null and user "u" returns
    // the first stored credential for u on any server.
    return (SshCredentials) ((LockedContainer) root).read(() -> {
      for (SshCredentials sshCredential : sshCredentials) {
        if ((host == null || host.equals(sshCredential.getServerName())) && Objects.equals(user, sshCredential.getUserName())) {
          return sshCredential;
        }
      }

      return null;
    });
  }

  @Override
  public void storeSession(SshCredentials sshCredential) {
    ((LockedContainer) root).write(() -> {
      // The credential is marked accepted whether or not it was already stored.
      sshCredential.setAccepted(true);

      Iterator<SshCredentials> it = sshCredentials.iterator();
      while (it.hasNext()) {
        SshCredentials known = it.next();

        // The same instance is already stored, so it only gets a settings node if it lacks one and
        // is not appended again; entries after it are not examined.
        if (known == sshCredential) {
          if (sshCredential.getSettings() == null) {
            PrefsNode sshNode = sshCredentialStore.newEntry();
            sshCredential.setSettings(sshNode);
          }

          return null;
        }

        // Another credential for the same server and user is replaced: it leaves the list, its
        // node leaves the store and its settings are cleared.
        if (Objects.equals(sshCredential.getServerName(), known.getServerName()) && Objects.equals(sshCredential.getUserName(), known.getUserName())) {
          it.remove();

          PrefsNode sshNode = known.getSettings();
          if (sshNode != null) {
            sshCredentialStore.remove(sshNode);
            known.setSettings(null);
          }
        }
      }

      // Reaching here means the instance wasn't in the list, and every other entry for its server
      // and user has been removed. It is appended with a fresh node, so it is now the only entry
      // for that pair.
      sshCredentials.add(sshCredential);

      PrefsNode sshNode = sshCredentialStore.newEntry();
      sshCredential.setSettings(sshNode);

      return null;
    });
  }

  @Nullable
  @Override
  public StoredHttpPassword findPassword(@NotNull String url) {
    return (StoredHttpPassword) ((LockedContainer) root).read(() -> {
      log.debug("Get http password for '" + url + "'.");

      if (log.isTraceEnabled()) {
        logIfEnabled();
      }

      for (StoredHttpPassword knownPassword : httpPasswords) {
        // Exact string comparison of the URL with each remote id; the first match is returned, or
        // null if there is none.
        if (Objects.equals(url, knownPassword.getRemoteId())) {
          return knownPassword;
        }
      }

      return null;
    });
  }

  @Override
  public void savePassword(@NotNull StoredHttpPassword entry) {
    ((LockedContainer) root).write(() -> {
      String url = entry.getRemoteId();

      log.debug("Add http password for '" + url + "'.");

      // Identity check: storing the entry already registered for this URL changes nothing.
      if (findPassword(url) == entry) {
        log.debug(" ... already known.");
        logIfEnabled();
        return null;
      }

      // drop all other entries for the same URL
      removeHttpPassword(url);

      // An entry that arrives with a settings node already attached is logged as an error,
      // together with the known passwords and the YAML of the group. It is still given a new node
      // below.
      if (entry.getSettings() != null) {
        log.error("addAskedPassword for " + url);
        logKnownPasswords();
        log.error("askedPasswordList: " + SettingsFiles.toYaml(askedPasswordStore));
      }

      // Appended after the removal above, so this entry is the only one for its URL.
      httpPasswords.add(entry);

      PrefsNode entryNode = askedPasswordStore.newEntry();
      entry.setSettings(entryNode);

      logIfEnabled();

      return null;
    });
  }

  public void removeHttpPassword(@NotNull String url) {
    ((LockedContainer) root).write(() -> {
      log.debug("Remove http password for '" + url + "'.");

      // Removes every entry whose remote id equals the URL, not just the first, and deletes each
      // one's node so it isn't loaded again.
      Iterator<StoredHttpPassword> it = httpPasswords.iterator();
      while (it.hasNext()) {
        StoredHttpPassword entry = it.next();
        if (Objects.equals(url, entry.getRemoteId())) {
          it.remove();

          PrefsNode entryNode = entry.getSettings();
          if (entryNode != null) {
            askedPasswordStore.remove(entryNode);
            entry.setSettings(null);
          }
        }
      }

      logIfEnabled();

      return null;
    });
  }

  public List<CredentialEntry> listEntries(PathAliases context) {
    // Builds a new list on each call, with SSH entries first and then HTTP ones, both in stored
    // order; each wrapper keeps a reference to this store for removal.
    return (List<CredentialEntry>) Assertions.requireNotNull(((LockedContainer) root).read(() -> {
      List<CredentialEntry> entries = new ArrayList<>();

      for (SshCredentials sshCredential : sshCredentials) {
        entries.add(new SshCredentialEntry(this, sshCredential, context));
      }

      for (StoredHttpPassword httpPassword : httpPasswords) {
        entries.add(new HttpCredentialEntry(this, httpPassword));
      }

      return entries;
    }));
  }

  public void clear() {
    ((LockedContainer) root).write(() -> {
      // Both the in-memory lists and the persisted groups are emptied, so a later load finds
      // nothing.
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
  public List<StoredHttpPassword> getHttpPasswords() {
    // A read-only view, not a copy: it reflects later adds and removes, and reading it does not go
    // through root.read.
    return Collections.unmodifiableList(httpPasswords);
  }

  public void savePassphrases() {
    ((LockedContainer) root).write(() -> {
      // Writes each cached holder to the password storage, including holders that were only
      // created through createHandler.
      for (Map.Entry<Path, CredentialHolder> e : passphraseByPath.entrySet()) {
        storage.setEntry(e.getValue());
      }
      return null;
    });
  }

  final void removeKey(@Nullable Path path) {
    // A key still used by any remaining SSH credential is kept. Callers must therefore drop the
    // credential from sshCredentials first, as SshCredentialEntry.remove does.
    if (path == null || hasCredentialForPath(path)) {
      return;
    }

    passphraseByPath.remove(path);

    // Removes every privateKeys node whose file path equals the path, since
    // PrivateKeyPassphrase.bind adds a new node on each call.
    for (PrefsNode pathNode : privateKeyStore.getNodes()) {
      Path nodePath = ConfigUtils.getPath("file", pathNode);
      if (path.equals(nodePath)) {
        privateKeyStore.remove(pathNode);
      }
    }
  }

  private boolean hasCredentialForPath(Path path) {
    for (SshCredentials sshCredential : sshCredentials) {
      if (path.equals(sshCredential.getPrivateKey())) {
        return true;
      }
    }

    return false;
  }

  private void logIfEnabled() {
    // The list is dumped only at debug level, although the dump itself logs at info.
    if (log.isDebugEnabled()) {
      logKnownPasswords();
    }
  }

  private void logKnownPasswords() {
    log.info("Known http passwords:");
    for (StoredHttpPassword httpPassword : httpPasswords) {
      // passwordKnown reports the holder's isEnabled and passwordStored reports its isLocked.
      log.info("  '" + httpPassword.getRemoteId() +
          "' user=" + httpPassword.getUserName() +
          " passwordKnown=" + httpPassword.getPasswordHolder().isEnabled() +
          " passwordStored=" + httpPassword.getPasswordHolder().isLocked());
    }
  }
}
