package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Authenticates with the access token of a GitHub account; GitHub takes the account's login as
 * user name.
 */
class GitHubTokenCredentials implements GeneratedCredentials {

	final String token;
	final GitHubAccountData account;

	GitHubTokenCredentials(CredentialsGenerator generator, String token, GitHubAccountData account) {
		super();
		this.token = token;
		this.account = account;
	}

	@Override
	public String getUserName() {
		final String login = account.getAccount();
		// With no login on the account, the fixed name "x-access-token" is sent with the token
		// instead.
		return login != null ? login : "x-access-token";
	}

	@Override
	public String getPassword() {
		return token;
	}

	@Override
	public void complete(@NotNull ResourceUri uri, boolean successful) {
		// Only rejections are logged; the token stays with the account either way.
		if (!successful) {
			// The token is the account's own setting, so it is reported rather than dropped.
			CredentialsGenerator.LOG.warn("GitHub rejected the access token of '" + getUserName() + "' for " + uri);
		}
	}
}
