package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * A commit that Bitbucket names by an abbreviated hash. It matches every commit whose hash starts
 * with it; the full hash is asked from the server only when it is needed.
 */
final class LazyCommit extends PrefixMatcher {
	@NotNull
	private final BitbucketRepositoryId repository;
	@NotNull
	private final BitbucketPullRequests api;

	LazyCommit(@NotNull String hash, @NotNull BitbucketRepositoryId repository, @NotNull BitbucketPullRequests api) {
		super(hash);
		this.repository = repository;
		this.api = api;
	}

	@NotNull
	@Override
	public Sha1Digest loadCredentials() throws GitException {
		try {
			JSONObject commit = (JSONObject) api.forRepository(repository).getRepoResource("commit/" + this, JSONObject.class);
			return ObjectIds.parseIdChecked(JsonHttpClient.requireValue(commit, "hash", String.class));
		}
		catch (IOException e) {
			throw new GitException("Failed to read commit " + this + " of " + repository + ": " + e.getMessage(), e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The repository takes part, so the same abbreviated hash in two repositories differs.
		return super.equals(obj) && repository.equals(((LazyCommit) obj).repository);
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ repository.hashCode();
	}
}
