/*
 * Posts one review comment at a diff line, using the owning commenter's file path and body. The
 * request runs inside the cache session's runAndCache. When the pull request has no pending
 * reviewer, the returned item's body is published as a review and a follow-up comment is added.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class CommentPostAction extends DiffCommentAdder {
	final PullRequestCache session;
	final GitHubPullRequest pullRequest;
	final PullRequestClient repository;
	final PullRequestCommenter owner;
	
	CommentPostAction(PullRequestCommenter owner, PullRequestCache cache, GitHubPullRequest pullRequest, PullRequestClient repository) {
		this.owner = owner;
		this.session = cache;
		this.pullRequest = pullRequest;
		this.repository = repository;
	}

	@Override
	public boolean addCommentAt(@Nullable Integer line, int level, int position, PatchLineSide diffSide) throws IOException {
		// A null line posts nothing and returns false; true is returned only after runAndCache
		// completes.
		if (line == null) 
			return false;

		try {
			// the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
			if (false) throw (JsonCancelledException) null;
			this.session.runAndCache( client -> {
				GitHubCommentItem item = client.addReviewComment(pullRequest, owner.comment, line, owner.commentBody);
				
				if (pullRequest.getReviewers().contains(ReviewState.pending)) {
					return item;
				} else {
					String body = item.getBody();
					if (body != null) {
						client.publishReview(body);
						item = client.addComment(item.getTitle2(), pullRequest);
						Assertions.assertTrue(item.getBody() == null);
					}
					
					return item;
				}
			}, repository);
		} catch (JsonCancelledException e) {
			// Cancellation reaches callers as an IOException that keeps the original as its cause.
			throw new IOException("Operation cancelled", e);
		}
		return true;
	}
}
