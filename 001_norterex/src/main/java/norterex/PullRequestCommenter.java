/*
 * Posts a comment on the pull request whose local merge commit matches a given commit key.
 * ReviewUpdater.execute calls postComment with a ready client and cache. postComment first looks
 * up the pull request and verifies it, then hands the posting to a CommentPostAction that reads
 * this object's comment path and body.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PullRequestCommenter extends ReviewUpdater {
	private final GitHubHost cache;
	private final Sha1Digest pullRequestKey;
	private final int retryCount;
	
	/**
	 * Read by CommentPostAction as the file argument of addReviewComment; commentBody is the text
	 * that gets posted.
	 */
	final FsPath comment;
	final String commentBody;

	
	public PullRequestCommenter(GitHubHost host, ServiceLocator ps, Sha1Digest pullRequestKey, int retryCount,
	                            FsPath comment, String body) {
		super(ps, host);
		this.cache = host;
		this.pullRequestKey = pullRequestKey;
		this.retryCount = retryCount;
		this.comment = comment;
		this.commentBody = body;
	}
	
	@Override
	protected void postComment(@NotNull RepoPaths path, 
	                           @NotNull PullRequestClient client,
	                           @NotNull PullRequestCache pullRequestCache,
	                           @NotNull RepositoryClient repositoryClient,
	                           @NotNull CommandOutputSink commandOutput,
	                           @NotNull RepositoryChangeListener changeListener,
	                           @NotNull TouchedProviderListener refreshListener,
	                           @NotNull ProgressSink progress,
	                           @NotNull Flag flag,
	                           @NotNull ShellScope shellScope) throws IOException, GitException {
		GitHubPullRequest pullRequest = findPullRequest(pullRequestKey, client, repositoryClient.openRepository().getHandle());
		// A null result means there is no pull request ref for the commit, or no cached GitHub
		// state for the work tree.
		if (pullRequest == null) {
			throw new GitException("Could not determine pull request to comment on", "Try to refresh the GitHub data.");
		}

		new CommentPostAction(this, pullRequestCache, pullRequest, client)
			.addComment(pullRequestKey, comment, retryCount, false, repositoryClient);
	}
	
	/**
	 * Resolves the pull request in four steps: the local ref for the commit, the cached host state
	 * for the work tree, the fetched relation for that ref, then a live fetch. It returns null
	 * only when one of the first two is missing; every later failure throws GitException with a
	 * hint to refresh or re-fetch.
	 */
	@Nullable
	private GitHubPullRequest findPullRequest(Sha1Digest commitId, PullRequestClient client, GitRepository repository) throws IOException, GitException {
		PullRequestRef ref = (PullRequestRef) HostingDataCache.collectPullRequests(Repository4.read(repository, false), repository).get(commitId);
		if (ref == null)
			return null;
		
		GitHubDataCache collector = (GitHubDataCache) cache.getState(new FilePath(repository.getWorkTreeOrGitDir()));
		if (collector == null)
			return null;
		
		GitHubPullRequestReference ghRef = (GitHubPullRequestReference) HostingDataCache.findRelation(collector, ref.getKey());
		if (ghRef == null)
			throw new GitException("Pull request not (yet) fetched from repository.", "Try to refresh the GitHub data.");

		List parents = repository.readTree(commitId).getParents();
		// The commit must be a merge with exactly two parents; parents.get(1) is later compared
		// with the fetched pull request's value.
		if (parents.size() != 2) 
			throw new GitException("Local pull request commit is invalid.", "The local commit is no merge commit. Re-fetch the pull request and try again.");
		
		long version = ref.getVersion();
		GitHubPullRequest pullRequest = client.fetchPullRequest(((GitHubPullRequest) ghRef.getEdge()).getTitle());
		if (pullRequest == null)
			throw new GitException("Pull request #" + version + " could not be read.");
		
		if (!Objects.equals(parents.get(1), ((ValueHolder) pullRequest.getRepository().getOptions()).getValueOrThrow()))
			throw new GitException("Pull request refers to a different commit.", "This might mean that the pull request has been updated in the meanwhile. Re-fetch it and try again.");
		
		return pullRequest;
	}
}
