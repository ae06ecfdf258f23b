/*
 * Supplies OAuth credentials for Azure hosting, with the Azure context's current token as the
 * password. The user name is empty when the account has a root URL and the token-for-auth property
 * is on, and "oauth" otherwise. A failed attempt becomes a GitException that points to the Azure
 * provider settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OAuthCredentials implements GeneratedCredentials {

	final ClientAccountStore accountStore;
	final AzureContext azureContext;

	OAuthCredentials(CredentialsGenerator generator, ClientAccountStore accountStore, AzureContext azureContext) {
		super();
		this.accountStore = accountStore;
		this.azureContext = azureContext;
	}

	@Override
	public String getUserName() {
		boolean useToken = this.accountStore.getRootUrl() != null && CredentialsGenerator.AZURE_USE_TOKEN_FOR_AUTH.getValueSynchronized();
		return useToken ? "" : "oauth";
	}

	@Override
	public String getPassword() {
		return this.azureContext.getTokenSource().getToken();
	}

	@Override
	public void complete(@NotNull ResourceUri uri, boolean successful) throws GitException {
		if (!successful) {
			throw new GitException("Authentication using OAuth failed", "Check your Azure Hosting Provider configuration in the Preferences.");
		}
	}
}
