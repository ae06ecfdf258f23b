/*
 * Builds an X509KeyManager from a PKCS12 client certificate file. Each key-manager query asks the
 * wrapped X509 managers in array order and returns the first non-null answer. fromPkcs12 loads the
 * keystore with the passphrase, feeds it to a SunX509 KeyManagerFactory and wraps the factory's
 * managers. Load and security failures surface as IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Pkcs12KeyManager implements X509KeyManager {

  @SneakyThrows
  public static @Nullable X509KeyManager fromPkcs12(@NotNull Path pkcs12File, @Nullable String passphrase) {
    if (passphrase == null) {
      throw new IOException("No client certificate passphrase supplied (did you forget to specify?).");
    }

    char[] passphraseChars = passphrase.toCharArray();
    KeyStore ks = null;
    try (InputStream p12storeStream = Files.newInputStream(pkcs12File); ) {
      ks = KeyStore.getInstance("PKCS12");
      // The same passphrase unlocks the store here and the keys in kmf.init below.
      ks.load(p12storeStream, passphraseChars);
    } catch (GeneralSecurityException e) {
      // Thrown from inside the catch block, so the sibling IOException handler does not rewrap it
      // with the file message.
      throw new IOException(e);
    } catch (IOException iox) {
      // Reached for a missing or unreadable file and for load failures that KeyStore reports as
      // IOException. The message shows the path after alias replacement and appends the cause's
      // text when there is one.
      String msg = "Could not load file '" + PathAliases.replaceAliases(pkcs12File) + "'.";
      if (iox.getMessage() != null)
        msg += "\n\nError: " + iox.getMessage();
      throw new IOException(msg, iox);
    }
    KeyManager[] keyManagers = null;
    try {
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
      kmf.init(ks, passphraseChars);
      keyManagers = kmf.getKeyManagers();
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
    return keyManagers != null? new Pkcs12KeyManager(keyManagers,null) : null;
  }

  private final KeyManager[] keyManagers;

  private final String forcedAlias;

  private Pkcs12KeyManager(@NotNull KeyManager[] keyManagers, @Nullable String forcedAlias) {
    this.keyManagers = keyManagers;
    this.forcedAlias = forcedAlias;
  }

  @Override
  public String[] getClientAliases(String keyType, Principal[] issuers) {
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      String[] clientAliases = keyManager.getClientAliases(keyType, issuers);
      if (clientAliases != null) {
        return clientAliases;
      }
    }
    return null;
  }

  @Override
  public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
    // A set forcedAlias wins without consulting the wrapped managers.
    if (forcedAlias != null) {
      return forcedAlias;
    }
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      String alias = keyManager.chooseClientAlias(keyType, issuers, socket);
      if (alias != null) {
        // this ensures that the first cert is chosen:
        return alias;
      }
    }
    // When no manager picks an alias, this returns an empty string rather than null.
    return "";
  }

  @Override
  public String[] getServerAliases(String keyType, Principal[] issuers) {
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      String[] aliases = keyManager.getServerAliases(keyType, issuers);
      if (aliases != null) {
        return aliases;
      }
    }
    return null;
  }

  @Override
  public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      String alias = keyManager.chooseServerAlias(keyType, issuers, socket);
      if (alias != null) {
        return alias;
      }
    }
    return null;
  }

  @Override
  public X509Certificate[] getCertificateChain(String alias) {
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      X509Certificate[] certificateChain = keyManager.getCertificateChain(alias);
      if (certificateChain != null) {
        return certificateChain;
      }
    }
    return null;
  }

  @Override
  public PrivateKey getPrivateKey(String alias) {
    for (X509KeyManager keyManager : filterX509Managers(this.keyManagers)) {
      PrivateKey privateKey = keyManager.getPrivateKey(alias);
      if (privateKey != null) {
        return privateKey;
      }
    }
    return null;
  }

  /**
   * Builds a fresh list on each call and skips managers that are not X509KeyManager. An empty
   * result makes every lookup above fall through to its default.
   */
  private static List<X509KeyManager> filterX509Managers(KeyManager[] arrm) {
    ArrayList<X509KeyManager> arrayList = new ArrayList<X509KeyManager>();
    for (KeyManager keyManager : arrm) {
      if (!(keyManager instanceof X509KeyManager)) continue;
      arrayList.add((X509KeyManager)keyManager);
    }
    return arrayList;
  }
}
