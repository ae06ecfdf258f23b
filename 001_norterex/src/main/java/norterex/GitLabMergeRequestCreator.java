/*
 * Closes the GitLab merge request held in spec. performAction scopes the API to the project of the
 * request's branch ref and closes the request there. It refreshes the request's own repository,
 * when known, and the branch repository, then deletes the request's local ref. Finally it posts
 * name as a comment if name is non-null; a GitException at any step stops the later steps.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitLabMergeRequestCreator
extends GitLabAction {

    private final String name;
    private final MergeRequestSpec spec;

    public GitLabMergeRequestCreator(
            @NotNull MergeRequestSpec spec,
            @Nullable String name,
            @NotNull ServiceLocator repository)
    {
        super(repository);
        this.name = name;
        this.spec = spec;
    }

    @Override
    protected void performAction(
            @NotNull RepoPaths repoPaths,
            @NotNull GitLabMergeRequestApi api,
            @NotNull RepositoryClient client,
            @NotNull CommandOutputSink output,
            @NotNull RepositoryChangeListener listener,
            @NotNull TouchedProviderListener refreshListener,
            @NotNull ProgressSink progress,
            @NotNull Flag cancelled,
            @NotNull ShellScope scope)
            throws GitException
    {
        BitBucketInlineComment mergeRequest = (BitBucketInlineComment) this.spec
                .getEdge();
        TargetRepositoryLocation repoRef = ((BitBucketInlineComment) this.spec
                .getEdge()).getBranchRef();
        // The close and the trailing comment both go through this branch-project API, not the
        // unscoped api.
        GitLabMergeRequestApi repoApi = api.withRepository((GitLabProjectId) repoRef
                .getRepositoryId());
        repoApi.closeMergeRequest(mergeRequest);
        GitLabProjectId repoId = (GitLabProjectId) mergeRequest
                .getRepository()
                .getRepositoryId();
        // The request's own repository id may be null. The branch repository below is refreshed
        // either way.
        if (repoId != null) {
            refreshListener.refresh(repoId);
        }

        refreshListener.refresh(repoRef.getRepositoryId());
        OutputListener outputListener = output.getMonitor();
        // The merge request's local ref is deleted after closing, while output goes to the command
        // monitor.
        CommitRef3 ref = PullRequestRef.refOf(mergeRequest);
        client
                .createRefCommand()
                .deleteRef(ref, outputListener);

        // A null name skips the comment, leaving the close as the only server-side change.
        if (this.name != null) {
            repoApi.addComment(mergeRequest, this.name);
        }
    }
}
