/*
 * Receives the token store produced by the secret loader and rebuilds the page's credential table
 * from the file-store rows plus one row per stored secret. A null store means no secrets arrived;
 * in that case the load button is hidden only when the secret loader reports it is unavailable.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

class CredentialsLoader implements Consumer {
  private final boolean keepVisible;
  final AuthenticationPage page;

  public CredentialsLoader(final AuthenticationPage captured, boolean keepVisible) {
    this.page = captured;
    this.keepVisible = keepVisible;
  }

  public void loadCredentials(TokenStore tokenStore) {
    if (tokenStore == null) {
      if (!this.page.secretLoader.isAvailable()) {
        this.page.loadAllButton.setVisible(false);
      }

    } else {
      this.page.loadAllSecretsAction.setEnabled(false);
      if (this.keepVisible) {
        this.page.loadAllButton.setVisible(false);
      }

      // Copied because loadCredentialRows returns an unmodifiable list.
      List<CredentialRow> rows = new ArrayList(this.page.loadCredentialRows());
      for (SecretInfo secretInfo : (List<SecretInfo>) tokenStore.getAllTokens()) {
        String detailText = this.page.hostingProviders.describe(secretInfo);
        if (detailText == null) {
          // Without a provider description, the secret name is shown with each tab turned into a
          // colon and space, so "a<tab>b" becomes "a: b".
          detailText = secretInfo.getName().replace("\t", ": ");
        }

        long timestamp = secretInfo.getTimestamp();
        // A negative timestamp leaves the last-usage text empty, while zero or above is formatted
        // as a date.
        String lastUsageText = timestamp >= 0L ? "Last used at " + this.page.dateFormatFactory.getFormatter().format(new Date(timestamp)) : "";
        rows.add(new SecretInfoRow(secretInfo, detailText, lastUsageText, tokenStore));
      }

      this.page.credentialTable.setRows(rows, false, true);
    }
  }

  @Override
  public void accept(Object tokenStore) {
    loadCredentials((TokenStore) tokenStore);
  }
}
