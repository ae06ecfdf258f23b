/*
 * Keeps password entries, client certificate configs and accepted SSL fingerprints in memory lists
 * mirrored by three groups of the settings tree, read once by the constructor, which removes any
 * node that fails to load. Finds run under the root's read lock and adds under its write lock; an
 * add replaces every entry with the same URL, removes their nodes and gives the new object a fresh
 * node. Password entries match by exact URL, whereas certificates and fingerprints match when the
 * stored URL's path segments lead the requested one, first in list order winning. It also stores
 * one JQL query string.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PersistentCredentialStore extends ConfigStore implements CredentialStore, StringValue {
  private static final Logger2 log = Log.getLogger("sc.devOps");
  
  private final List<ServerCredentials> passwords = new ArrayList<>();
  
  private final List<ServerCertificateInfo> sslFingerprints = new ArrayList<>();
  
  private final List<ClientCertificateConfig> clientCertificates = new ArrayList<>();
  
  private final PasswordStore settings;
  
  private final PrefsGroup passwordList;
  
  private final PrefsGroup sslFingerprintList;
  
  private final PrefsGroup clientCertificateList;
  
  public static PersistentCredentialStore create(Path path, SettingsDirtyListener changeListener4, PasswordStore passwordStore, @NotNull Set<Path> flags) {
    return new PersistentCredentialStore(path, changeListener4, passwordStore, flags);
  }
  
  private PersistentCredentialStore(Path path, SettingsDirtyListener listener, PasswordStore passwordStore, Set flags) {
    super(path, listener, null, flags);
    this.settings = passwordStore;
    // getOrAddGroup creates the group when absent, so later newEntry calls always have a parent.
    this.passwordList = this.root.getOrAddGroup("passwords");
    for (PrefsNode node : this.passwordList.getNodes()) {
      // An entry without a "url" loads as null and its node is removed from the group.
      ServerCredentials credential = ServerCredentials.load(node, passwordStore);
      if (credential != null) {
        this.passwords.add(credential);
      } else {
        this.passwordList.remove(node);
      } 
    } 
    this.sslFingerprintList = this.root.getOrAddGroup("sslFingerprints");
    for (PrefsNode node : this.sslFingerprintList.getNodes()) {
      // Same rule: nodes that yield no fingerprint are removed.
      ServerCertificateInfo info = ServerCertificateInfo.fromSettings(node);
      if (info != null) {
        this.sslFingerprints.add(info);
      } else {
        this.sslFingerprintList.remove(node);
      } 
    } 
    this.clientCertificateList = this.root.getOrAddGroup("sslClientCertificates");
    for (PrefsNode node : this.clientCertificateList.getNodes()) {
      // Same rule for client certificate nodes.
      ClientCertificateConfig cert = ClientCertificateConfig.load(node, passwordStore);
      if (cert != null) {
        this.clientCertificates.add(cert);
      } else {
        this.clientCertificateList.remove(node);
      } 
    } 
    // Moves legacy "key-" prefixed entries to plain keys.
    for (String key : (Collection<String>) ConfigUtils.readCollection("keys", new ArrayList<>(), this.root)) {
      // E.g. keys ["host"] with "key-host"="v" gives "host"="v"; the prefixed key is removed even
      // when it had no value.
      String value = this.root.getString("key-" + key, null);
      if (value != null)
        this.root.putString(key, value); 
      this.root.remove("key-" + key);
    } 
    // With "keys" gone, later runs read an empty default list and move nothing.
    this.root.remove("keys");
  }
  
  @Override
  public PasswordStore getPasswordStore() {
    return this.settings;
  }
  
  @Override
  @Nullable
  public ServerCredentials findPassword(@NotNull String url) {
    // Exact match, so callers must pass the same slash-ended key the entry was stored under.
    return (ServerCredentials)((LockedContainer)this.root).read(() -> {
          log.debug("Get password for '" + url + "'.");
          for (ServerCredentials credence : this.passwords) {
            if (Objects.equals(url, credence.getUrl()))
              return credence; 
          } 
          return null;
        });
  }
  
  @Override
  public void addPassword(@NotNull ServerCredentials credence) {
    ((LockedContainer)this.root).write(() -> {
          String url = credence.getUrl();
          log.debug("Add password for '" + url + "'.");
          // The same object already stored needs no work and must not get a second node.
          if (findPassword(url) == credence)
            return null; 
          // A new entry must not already be bound to a settings node.
          Assertions.assertTrue((credence.getSettings() == null));
          log.debug("Remove password for '" + url + "'.");
          // Every entry with an equal URL goes, together with its node, so at most one remains per
          // URL after this add.
          for (Iterator<ServerCredentials> iterator = this.passwords.iterator(); iterator.hasNext(); ) {
            ServerCredentials credentials = iterator.next();
            if (Objects.equals(url, credentials.getUrl())) {
              iterator.remove();
              PrefsNode settings2 = credentials.getSettings();
              if (settings2 != null)
                this.passwordList.remove(settings2);
            } 
          } 
          this.passwords.add(credence);
          // The fresh node from newEntry becomes the entry's persisted copy.
          credence.setSettings(this.passwordList.newEntry());
          return null;
        });
  }
  
  @Override
  @Nullable
  public ClientCertificateConfig findClientCertificate(String url) {
    return (ClientCertificateConfig)((LockedContainer)this.root).read(() -> {
          for (ClientCertificateConfig configuration : this.clientCertificates) {
            if (matchesPath(configuration.getUrl(), url))
              return configuration; 
          } 
          return null;
        });
  }
  
  @Override
  public void addClientCertificate(ClientCertificateConfig certificate) {
    ((LockedContainer)this.root).write(() -> {
          // Found by prefix, but replaced below only where URLs are exactly equal.
          if (findClientCertificate(certificate.getUrl()) == certificate)
            return null; 
          // A new config must not already be bound to a settings node.
          Assertions.assertTrue((certificate.getSettings() == null));
          for (Iterator<ClientCertificateConfig> iterator = this.clientCertificates.iterator(); iterator.hasNext(); ) {
            ClientCertificateConfig config = iterator.next();
            if (Objects.equals(config.getUrl(), certificate.getUrl())) {
              iterator.remove();
              PrefsNode settings = config.getSettings();
              if (settings != null)
                this.clientCertificateList.remove(settings); 
            } 
          } 
          this.clientCertificates.add(certificate);
          certificate.setSettings(this.clientCertificateList.newEntry());
          return null;
        });
  }
  
  @Override
  @Nullable
  public ServerCertificateInfo findSslFingerprint(String url) {
    return (ServerCertificateInfo)((LockedContainer)this.root).read(() -> {
          for (ServerCertificateInfo info : this.sslFingerprints) {
            if (matchesPath(info.getUrl(), url))
              return info; 
          } 
          return null;
        });
  }
  
  @Override
  public void addSslFingerprint(ServerCertificateInfo fingerprint) {
    ((LockedContainer)this.root).write(() -> {
          if (findSslFingerprint(fingerprint.getUrl()) == fingerprint)
            return null; 
          Assertions.assertTrue((fingerprint.getSettings() == null));
          for (Iterator<ServerCertificateInfo> iterator = this.sslFingerprints.iterator(); iterator.hasNext(); ) {
            ServerCertificateInfo certificateInfo = iterator.next();
            if (Objects.equals(certificateInfo.getUrl(), fingerprint.getUrl())) {
              iterator.remove();
              PrefsNode settings = certificateInfo.getSettings();
              if (settings != null)
                this.sslFingerprintList.remove(settings); 
            } 
          } 
          this.sslFingerprints.add(fingerprint);
          // The fingerprint is written into a fresh node after old same-URL entries were removed.
          fingerprint.saveTo(this.sslFingerprintList.newEntry());
          return null;
        });
  }
  
  @Override
  @Nullable
  public String getValue() {
    // Null when no query has been stored.
    return this.root.getString("jira.jqlQueries", null);
  }
  
  @Override
  public void setValue(@NotNull String jqlQueries) {
    this.root.putString("jira.jqlQueries", jqlQueries);
  }
  
  @Override
  public void applyPassword(@NotNull String url, @NotNull String tokenId, @NotNull IndexedTokenStoreProvider tokenStoreProvider) {
    // Each entry checks the url itself, so only matching entries register their key.
    for (ServerCredentials credential : this.passwords)
      credential.applyPassword(url, tokenId, tokenStoreProvider); 
    for (ClientCertificateConfig certificate : this.clientCertificates)
      certificate.providePassphrase(url, tokenId, tokenStoreProvider); 
  }
  
  // True if the "/"-separated segments of prefix are the leading segments of url.
  private static boolean matchesPath(String prefix, String url) {
    String[] prefixParts = prefix.split("/");
    String[] urlParts = url.split("/");
    if (urlParts.length < prefixParts.length)
      return false; 
    for (int i = 0; i < prefixParts.length; i++) {
      if (!prefixParts[i].equals(urlParts[i]))
        return false; 
    } 
    return true;
  }
}
