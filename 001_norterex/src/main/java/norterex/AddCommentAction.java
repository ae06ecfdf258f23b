/*
 * Posts an inline comment to Bitbucket on a commit that belongs to a fetched pull request. The
 * constructor captures the commit digest, an optional comment anchor, the text and the provider,
 * and performOperation later resolves the pull request from the provider's cached state and hands
 * the text to the pull request client.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddCommentAction extends BitbucketOperation {

    private final Sha1Digest request;
    private final CommentAnchor commentTarget;
    private final String text;
    private final BitbucketProvider mapper;

    public AddCommentAction(@NotNull Sha1Digest request, @Nullable CommentAnchor comment, @NotNull String text, BitbucketProvider mapper, ServiceLocator services) {
        super(services);

        this.request = request;
        this.commentTarget = comment;
        this.text = text;

        this.mapper = mapper;
    }

    @Override
    protected void performOperation(@NotNull RepoPaths repo, @NotNull BitbucketPullRequests gitImpl, @NotNull RepositoryClient callback, @NotNull CommandOutputSink listener, @NotNull RepositoryChangeListener repoListener, @NotNull TouchedProviderListener progress, @NotNull ProgressSink context, @NotNull Flag _trees, @NotNull ShellScope debug) throws GitException {

        // Looks up the cached hosting node for the commit digest in this repository's provider
        // state, and casts the node to a pull request.
        RepositoryPullRequest pullRequest = (RepositoryPullRequest) HostingDataCache.findNodeFor(request, mapper.getState(repo));
        // Null means the digest is not part of any fetched pull request, so there is nothing to
        // attach the comment to.
        if (pullRequest == null) {
            throw new GitException("Can't add comment to plain commit.", "You have to fetch a pull request first, select the resulting merge commit and add comments there.");
        }

        // The anchor may be null, as the constructor allows, and the pull request's edge is cast
        // to RevisionDetails.
        gitImpl.postInlineComment(text, commentTarget, (RevisionDetails) pullRequest.getEdge());
    }

}
