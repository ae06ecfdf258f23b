package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AuthHandler {

  private static final Logger2 LOG = Log.getLogger("norterex.http");

  /**
   * Shared by all handlers; when true, onPasswordAccepted also changes the stored entries'
   * accepted state for handlers without a UI context.
   */
  private static final BooleanProperty resetOnFailureProperty = new ResetPasswordOnFailureProperty();

  private final long repositoryId;
  @Nullable
  private final ResourceUri repositoryUrl;
  private final CredentialCache passwordStore;
  private final PasswordService progressHandler;
  private final AutoCredentialProvider autoProvider;
  private final CredentialProviderCache credentialCache;
  private final ShellScope uiContext;

  public AuthHandler(long repositoryId, @Nullable ResourceUri repositoryUrl, @NotNull CredentialCache passwordStore, @NotNull AutoCredentialProvider autoProvider, CredentialProviderCache credentialCache, @Nullable ShellScope uiContext) {
    this.repositoryId = repositoryId;
    this.repositoryUrl = repositoryUrl;
    this.passwordStore = passwordStore;
    this.autoProvider = autoProvider;
    this.credentialCache = credentialCache;
    this.uiContext = uiContext;

    this.progressHandler = PasswordPrompts.of(uiContext);
  }

  @Nullable
  public Pair authenticate(@NotNull String remoteId, @Nullable String userName) {
    // Rejects calls from the SWT thread; the dialog below is obtained through
    // BlockingLoader.getResult.
    DisplayManager.checkNotSwtThread();

    /*
     * Check if the password store needs a password to be provided.
     */
    final PasswordStore passwordSettings = this.passwordStore.getPasswordStore();
    // When the password store is not usable with the prompt service, nothing else is tried: the
    // repository is marked pending and null is returned.
    if (!passwordSettings.isValid(progressHandler)) {
      credentialCache.addPending(repositoryId);
      return null;
    }

    /*
     * Parses the URL and remembers it for the repository.
     */
    final ResourceUri uri = ResourceUri.parse(remoteId);
    // Recorded on every call, empty URLs included, so that onPasswordAccepted later visits each
    // URL this repository authenticated against.
    credentialCache.storeUrl(repositoryId, remoteId);

    /*
     * For an empty URL the password shall neither be RETRIEVED nor STORED.
     */
    final boolean persist = remoteId.length() > 0;

    /*
     * Checks whether the password already exists.
     * If so then return.
     */
    StoredHttpPassword credentials;
    if (persist) {
      credentials = passwordStore.findPassword(remoteId);
      // Reused only with a user name, a password entry and no rejection; onPasswordAccepted(false)
      // clears the accepted flag, so a rejected password falls through to auto generation or the
      // dialog.
      if (credentials != null && credentials.getUserName() != null && credentials.hasPassword() && credentials.isAccepted()) {
        // A caller-supplied user name replaces the stored one, and setUserName also writes it into
        // the entry's settings when they are attached.
        if (userName != null) {
          credentials.setUserName(userName);
        }
        final CredentialHolder passwordHolder = credentials.getPasswordHolder();
        final String storedUserName = StringUtils.nullToEmpty(credentials.getUserName());
        return new Pair(storedUserName, passwordHolder.getSecret());
      }

      if (isAutoAuthAllowed(remoteId)) {
        /*
         * Check for auto generating the HTTP credentials and
         * return them, if they were generated.
         */
        try {
          final GeneratedCredentials generated = autoProvider.generateCredentials(uri);
          if (generated != null) {
            // Kept per repository so that onPasswordAccepted can later report through
            // completePending whether these credentials worked.
            credentialCache.storeGenerated(repositoryId, generated);
            final String generatedUserName = generated.getUserName();
            final String password = generated.getPassword();
            LOG.info("Authenticating at " + remoteId + " using auto-generated credentials" +
                (LOG.isDebugEnabled() ? " (user=" + generatedUserName + ")" : ""));
            return new Pair(generatedUserName, password);
          }
        }
        catch (CancelledException4 ex) {
          /*
           * Operation has been cancelled by user.
           */
          credentialCache.addPending(repositoryId);
          return null;
        }
        catch (MergeRequestException ex) {
          // A failed auto generation ends the request with null; the dialog is not offered as a
          // fallback, and a warning is shown only when a UI context exists.
          LOG.error(ex.getMessage(), ex);

          if (uiContext != null) {
            MessageDialogs.showWarningAndWait("sgHttpPasswordAuthenticationFailedCause1", "HTTP authentication", StringUtils.ensureTrailingDot(ex.getMessage()), ex.getDetail(), false, uiContext);
          }
          return null;
        }
        catch (IOException ex) {
          LOG.error(ex.getMessage(), ex);

          if (uiContext != null) {
            MessageDialogs.showWarningAndWait("sgHttpPasswordAuthenticationFailedCause2", "HTTP authentication", "Automatic authentication failed.", ex.getMessage(), false, uiContext);
          }
          return null;
        }
      }

      // An existing entry that was rejected or incomplete is kept and filled in by the dialog
      // instead of being replaced.
      if (credentials == null) {
        credentials = StoredHttpPassword.create(remoteId, passwordSettings);
      }
    }
    else {
      /*
       * Create a dummy settings record, just to collect
       * a password that is not persisted.
       */
      credentials = StoredHttpPassword.create(remoteId, passwordSettings);
    }

    /*
     * If no ui context is available, then no password
     * can be queried from the user.
     */
    if (uiContext == null) {
      // Unlike a cancel, a missing UI context does not mark the repository pending.
      return null;
    }

    /*
     * Prompts the user for the HTTP password.
     */
    final StoredHttpPassword finalCredentials = credentials;
    // A final copy is needed because credentials is reassigned above and so cannot be captured by
    // the lambda.
    final PasswordLoginDialog dialog = (PasswordLoginDialog) BlockingLoader.getResult(() -> new PasswordLoginDialog(remoteId, userName, persist, finalCredentials, progressHandler, uiContext));

    // A null result is treated like a cancel: the repository is marked pending.
    if (dialog == null) {
      credentialCache.addPending(repositoryId);
      return null;
    }

    /*
     * Save password so that it will be found in the cache
     * at the next authentication attempt.
     */
    if (persist) {
      // The dialog has already written user name, accepted flag and secret into credentials, so
      // this saves what was entered.
      passwordStore.savePassword(credentials);
    }

    /*
     * Prepare response with user name and password.
     */
    return new Pair(dialog.getUserName(), dialog.getPassword());
  }

  /**
   * Prompt without user interface.
   */
  @NotNull
  public Pair authenticateWithoutUi(String prompt) throws IOException {
    if (isGitHubPrompt(prompt)) {
      GeneratedCredentials generated;
      try {
        generated = autoProvider.generateCredentials(ResourceUri.parse("http://github.com"));
      }
      catch (CancelledException4 canceled) {
        return new Pair("?", "?");
      }
      if (generated != null) {
        LOG.info("Authenticating for '" + prompt + "' using auto-generated credentials");
        return new Pair(generated.getUserName(), generated.getPassword());
      }
    }
    // Non-matching prompts, a cancel and no generated credentials all yield the pair ("?", "?").
    return new Pair("?", "?");
  }

  public void onPasswordAccepted(boolean passwordAccepted) throws GitException {
    final boolean completePasswordAutoUsage = (uiContext != null) || resetOnFailureProperty.getValueSynchronized();

    for (final String url : credentialCache.getUrls(repositoryId)) {
      final StoredHttpPassword entry = passwordStore.findPassword(url);
      if (completePasswordAutoUsage && entry != null) {
        final boolean wasAccepted = entry.isAccepted();
        if (wasAccepted != passwordAccepted) {
          LOG.info("Changing HTTP password accepted state from " + wasAccepted + " to " + passwordAccepted);
        }
        entry.setAccepted(passwordAccepted);
      }

      if (!passwordAccepted) {
        autoProvider.forgetCredentials(ResourceUri.parse(url));
      }
    }

    credentialCache.completePending(repositoryId, repositoryUrl, passwordAccepted);
  }

  private static boolean isGitHubPrompt(String prompt) {
    final int start = prompt.indexOf('\'');
    final int end = prompt.lastIndexOf('\'');
    if (start < 0 || end <= start) {
      return false;
    }
    try {
      final String host = new URI(prompt.substring(start + 1, end)).getHost();
      return "github.com".equalsIgnoreCase(host);
    }
    catch (URISyntaxException ex) {
      return false;
    }
  }

  private boolean isAutoAuthAllowed(String url) {
    final ResourceUri uri = ResourceUri.parse(url);
    final String authorization = uri.getUser();

    // no user name or one of the token placeholder user names
    return authorization == null || "x-oauth-basic".equals(authorization) || "x-token-auth".equals(authorization);
  }
}
