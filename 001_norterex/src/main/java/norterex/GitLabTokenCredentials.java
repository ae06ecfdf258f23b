package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Authenticates with a GitLab access token; GitLab accepts "oauth2" as user name for tokens.
 */
class GitLabTokenCredentials implements GeneratedCredentials {

	final String token;

	GitLabTokenCredentials(CredentialsGenerator generator, String token) {
		super();
		this.token = token;
	}

	@Override
	public String getUserName() {
		// The fixed name works for any token, so no account lookup is needed.
		return "oauth2";
	}

	@Override
	public String getPassword() {
		return token;
	}

	@Override
	public void complete(@NotNull ResourceUri uri, boolean successful) {
		if (!successful) {
			// Only rejections are logged; the token is not dropped.
			CredentialsGenerator.LOG.warn("GitLab rejected the access token for " + uri);
		}
	}
}
