/*
 * Supplies Bitbucket token credentials with the fixed user name "x-token-auth" and the session's
 * name value as the password, and clears the account's cached token after a failed attempt.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TokenAuthCredentials implements GeneratedCredentials {

	final BitbucketSession context;
	final BitbucketAccountEntry account;

	TokenAuthCredentials(CredentialsGenerator generator, BitbucketSession context, BitbucketAccountEntry account) {
		super();
		this.context = context;
		this.account = account;
	}

	@Override
	public String getUserName() {
		return "x-token-auth";
	}

	@Override
	public String getPassword() {
		return this.context.getName();
	}

	@Override
	public void complete(@NotNull ResourceUri uri, boolean successful) {
		if (!successful) {
			this.account.setCachedToken((CachedToken) null);
		}

	}
}
