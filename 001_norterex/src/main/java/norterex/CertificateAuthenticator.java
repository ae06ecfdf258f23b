/*
 * Answers one server's requests for login credentials, trust in its TLS certificate, a client
 * certificate, token updates and error display, backed by a CredentialStore and, when a parent
 * shell exists, by dialogs run through BlockingLoader. isCertificateAvailable has to run first: it
 * loads the token store (activeCipher) that credential and client-certificate lookups read secrets
 * from, and while it is null they give up. Every step that reads the store and may open a dialog
 * holds one lock. Without a parent shell nothing is prompted: missing credentials cancel, unknown
 * fingerprints are rejected and errors go unshown.
 */
package norterex;

import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CertificateAuthenticator implements DevOpsHost {
  private final Object lock = new Object();
  
  private final PasswordService uiHandle;
  
  private final String serverKey;
  
  @NotNull
  private final String serverName;
  
  private final String title;
  
  @NotNull
  private final DialogCreator dialogCreator;
  
  private final CredentialStore credentialStore;
  
  private final String displayName;
  
  private final PasswordStore authenticatorSettings;
  
  private final ShellScope parentShell;
  
  @Nullable
  private TokenStore activeCipher;
  
  public CertificateAuthenticator(@NotNull String url, @NotNull String serverName, @NotNull String title, @NotNull DialogCreator dialogCreator, @NotNull CredentialStore credentialStore, @Nullable ShellScope parentShell) {
    this.serverName = serverName;
    this.title = title;
    this.dialogCreator = dialogCreator;
    this.credentialStore = credentialStore;
    this.displayName = title;
    this.authenticatorSettings = credentialStore.getPasswordStore();
    this.parentShell = parentShell;
    this.serverKey = DevOpsHost.ensureTrailingSlash(url);
    this.uiHandle = PasswordPrompts.of(parentShell);
    // Lets every stored password entry and client certificate register its secret key with the
    // password store for this url and serverName; ServerCredentials.applyPassword normalizes both
    // URLs, so case or a missing slash still match.
    credentialStore.applyPassword(url, serverName, this.authenticatorSettings);
  }
  
  @Override
  @NotNull
  public String getServerUrl() {
    return this.serverKey;
  }
  
  @Override
  @NotNull
  public Credential getCredentials() throws JsonCancelledException {
    NullablePair<String, String> result;
    try {
      result = promptCredentials();
    } catch (CancelledException4 cancelled) {
      throw new JsonCancelledException();
    } 
    // The pair holds the secret first and the username second, so ("abc", null) gives
    // TokenCredential("abc") and ("abc", "dev") gives UserPasswordCredential("dev", "abc").
    String param = result.first;
    String second = result.second;
    return (second == null) ? (Credential)new TokenCredential(param) : (Credential)new UserPasswordCredential(second, param);
  }
  
  @Override
  public void saveToken(@Nullable String token) {
    // Only an entry already stored for serverKey takes the token, otherwise it is dropped; a
    // non-null token makes promptCredentials skip the stored password and prompt again.
    ServerCredentials credentials = this.credentialStore.findPassword(this.serverKey);
    if (credentials != null)
      credentials.setToken(token); 
  }
  
  @Override
  public boolean isTrusted(@NotNull String uri, @NotNull X509Certificate certificate) throws CertificateException, JsonCancelledException {
    // Refuses the SWT thread, because a dialog may be awaited below while the lock is held.
    DisplayManager.checkNotSwtThread();
    synchronized (this.lock) {
      ServerCertificateInfo fingerprint = ServerCertificateInfo.fromCertificate(uri, certificate);
      ServerCertificateInfo knownFingerprint = this.credentialStore.findSslFingerprint(uri);
      // A stored fingerprint for this URL that matches the presented one is trusted without
      // asking.
      if (knownFingerprint != null && ServerCertificateInfo.sameFingerprint(fingerprint, knownFingerprint))
        return true; 
      if (this.parentShell == null)
        return false; 
      // The wording is stronger when a different fingerprint was stored than when none was;
      // declining throws a cancel rather than returning false, and accepting replaces any
      // fingerprint stored under the same URL.
      if (!BlockingLoader.succeeds(() -> (knownFingerprint == null) ? (BaseDialog)new CertificateAcceptDialog("scDevOpsSslFingerprintNew", "Is the following server fingerprint correct?", "When in doubt, contact your server administrator.", false, uri, fingerprint, this.parentShell) : (BaseDialog)new CertificateAcceptDialog("scDevOpsSslFingerprintChanged", "The server fingerprint has changed! Is the change correct?", "This might indicate a security problem! When in doubt, contact your server administrator.", true, uri, fingerprint, this.parentShell)))
        throw new JsonCancelledException(); 
      this.credentialStore.addSslFingerprint(fingerprint);
      return true;
    } 
  }
  
  @Override
  @Nullable
  public NullablePair<Path, String> getClientCertificate() {
    // Null when no config is found or chosen, or when its secret is unset.
    ClientCertificateConfig certificate = getClientCertificate2();
    if (certificate == null)
      return null; 
    String password = certificate.getSecret();
    if (password == null)
      return null; 
    return new NullablePair(certificate.getCertificateFile(), password);
  }
  
  @Override
  public void logError(@Nullable String uri, @NotNull String message, @NotNull Throwable error) {
    DisplayManager.checkNotSwtThread();
    synchronized (this.lock) {
      if (this.parentShell == null)
        return; 
      MessageDialogs.showError(uri, this.title, message, error.getMessage(), false, this.parentShell);
    } 
  }
  
  @Override
  public void setCertificatePath(@Nullable String path) {
    // Kept as the secret of the config already stored for serverKey; with no such config nothing
    // is kept.
    ClientCertificateConfig certificate = this.credentialStore.findClientCertificate(this.serverKey);
    if (certificate != null)
      certificate.setSecret(path); 
  }
  
  @Override
  public boolean isCertificateAvailable() {
    // Reloads the token store on every call; null makes later credential prompts cancel and
    // client-certificate lookups return null.
    this.activeCipher = this.authenticatorSettings.getStore(this.uiHandle);
    return (this.activeCipher != null);
  }
  
  @NotNull
  private NullablePair<String, String> promptCredentials() throws CancelledException4 {
    DisplayManager.checkNotSwtThread();
    if (this.activeCipher == null)
      throw new CancelledException4(); 
    synchronized (this.lock) {
      ServerCredentials credentials = this.credentialStore.findPassword(this.serverKey);
      // The stored password is reused only when no token is cached and the token store holds a
      // value under this entry's key.
      if (credentials != null && credentials.getToken() == null) {
        String password = credentials.getPassword(this.serverName, this.activeCipher);
        if (password != null)
          return new NullablePair(password, credentials.getUsername()); 
      } 
      if (this.parentShell == null)
        throw new CancelledException4(); 
      // A new entry stays outside the store until the dialog succeeds and a password is kept, so a
      // cancelled prompt leaves no empty entry.
      if (credentials == null)
        credentials = ServerCredentials.create(this.serverKey, this.authenticatorSettings); 
      ServerCredentials finalCredentials = credentials;
      // The dialog fills finalCredentials through DefaultDialogFactory; the lambda needs this
      // effectively final copy.
      if (!BlockingLoader.succeeds(() -> this.dialogCreator.createDialog(finalCredentials, this.uiHandle, this.parentShell, (DialogFactory)new DefaultDialogFactory(this, finalCredentials))))
        throw new CancelledException4(); 
      // Writes the cached password to the token store and returns it; null means nothing was
      // cached and counts as cancelled.
      String tokenValue = credentials.storePassword(this.serverName, this.activeCipher);
      if (tokenValue == null)
        throw new CancelledException4(); 
      // Returns early for an entry the store already holds; a new entry gets its settings node
      // here.
      this.credentialStore.addPassword(credentials);
      NullablePair<String, String> result = new NullablePair(tokenValue, credentials.getUsername());
      return result;
    } 
  }
  
  @Nullable
  private ClientCertificateConfig getClientCertificate2() {
    DisplayManager.checkNotSwtThread();
    if (this.activeCipher == null)
      return null; 
    synchronized (this.lock) {
      ClientCertificateConfig existing = this.credentialStore.findClientCertificate(this.serverKey);
      // The stored config is reused without a dialog only when it names a file, has no secret, and
      // a passphrase loads from the token store.
      if (existing != null && existing.getCertificateFile() != null && existing.getSecret() == null && existing
        .loadPassphrase(this.serverName, this.activeCipher) != null)
        return existing; 
      if (this.parentShell == null)
        return null; 
      Path existingFile = (existing != null) ? existing.getCertificateFile() : null;
      String existingHash = (existing != null) ? existing.getSecret() : null;
      // The dialog starts from the stored file and secret, if any; a null result ends with no
      // certificate.
      ClientCertificateDialog dialog = (ClientCertificateDialog) BlockingLoader.getResult(() -> new ClientCertificateDialog(this.displayName, this.serverKey, existingFile, existingHash, this.authenticatorSettings, this.parentShell));
      if (dialog == null)
        return null; 
      ClientCertificateConfig dialogResult = dialog.getCertificate();
      // The passphrase reaches the token store before the config is registered in place of any
      // with the same URL.
      dialogResult.savePassphrase(this.serverName, this.activeCipher);
      this.credentialStore.addClientCertificate(dialogResult);
      return dialogResult;
    } 
  }
}
