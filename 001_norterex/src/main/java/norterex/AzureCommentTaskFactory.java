/*
 * Builds the Azure DevOps task object for each action the MergeFactory interface asks for. Each
 * public override casts its general arguments to the Azure types and delegates to one
 * Azure-specific method, which only constructs the task; no server work happens until that task
 * runs. The shared ServiceLocator and AzureDevOpsService come in through the constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AzureCommentTaskFactory implements MergeFactory {
    private final ServiceLocator context;
    /**
     * Passed only to the commit comment action built by createView.
     */
    private final AzureDevOpsService store;

    public AzureCommentTaskFactory(ServiceLocator context, AzureDevOpsService store) {
        this.context = context;
        this.store = store;
    }

    public HostingRepositoryTask createView(@NotNull Sha1Digest target, @NotNull CommentAnchor anchor, int index, @NotNull String path,
                                 @NotNull SourceSelection query, @NotNull RepoRef repo, @NotNull ServiceLocator context,
                                 @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Uses the context argument, not the field, so the caller's locator reaches the action.
        return new CommitCommentAction(target, anchor, index, path, this.store, context);
    }

    public HostingRepositoryTask createReadTask(@NotNull AbstractRevision target, @NotNull String name, @NotNull SourceSelection config, @NotNull RepoRef repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Builds a task whose run sends name as the new text of the target comment through
        // updateComment.
        return new AzureUpdateCommentTask(this, this.context, target, name);
    }

    public HostingRepositoryTask createWriteTask(@NotNull AbstractRevision target, @NotNull String name, @NotNull SourceSelection config, @NotNull RepoRef repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // The resulting task posts name as a reply to the target comment through replyToComment.
        return new WriteTask(this, this.context, target, name);
    }

    public HostingRepositoryTask createDeleteTask(@NotNull AbstractRevision target, @NotNull SourceSelection config, @NotNull RepoRef repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // The task deletes the target comment when run; no text is needed.
        return new DeleteTask(this, this.context, target);
    }

    public HostingRepositoryTask createRefreshTask(@NotNull AzurePullRequest target, @Nullable String msg,
                                        @NotNull SourceSelection config, @NotNull ProviderRefreshRequester listener, @NotNull ServiceLocator context, @NotNull ShellScope shell) {
        // The task built here abandons the target pull request, with msg as an optional note that
        // may be null.
        return new AbandonPullRequestTask(target, msg, context);
    }

    // The overrides below take the general types and delegate to the Azure-specific variants above.
    @Override
    public HostingRepositoryTask createMergeForNode(@NotNull DirectedRelation target, @Nullable String msg,
                                        @NotNull SourceSelection config, @NotNull ProviderRefreshRequester listener, @NotNull ServiceLocator context, @NotNull ShellScope shell) {
        // The cast throws ClassCastException if target is not an AzurePullRequest; the same holds
        // for every cast in the overrides below.
        return createRefreshTask((AzurePullRequest) target, msg, config, listener, context, shell);
    }

    @Override
    public HostingRepositoryTask createMergeForChange(@NotNull AbstractPullRequestActivity target, @NotNull SourceSelection config, @NotNull RepositoryId repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Routes the general change action to comment deletion; repoRef must be a RepoRef.
        return createDeleteTask((AbstractRevision) target, config, (RepoRef) repoRef, listener, shell);
    }

    @Override
    public HostingRepositoryTask createRefMerge(@NotNull AbstractPullRequestActivity target, @NotNull String name, @NotNull SourceSelection config, @NotNull RepositoryId repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Routes to the reply task, with name as the reply text.
        return createWriteTask((AbstractRevision) target, name, config, (RepoRef) repoRef, listener, shell);
    }

    @Override
    public HostingRepositoryTask createRefMergeFromPath(@NotNull AbstractPullRequestActivity target, @NotNull String name, @NotNull SourceSelection config, @NotNull RepositoryId repoRef, @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Routes to the comment update task, with name as the replacement text.
        return createReadTask((AbstractRevision) target, name, config, (RepoRef) repoRef, listener, shell);
    }

    @Override
    public HostingRepositoryTask createMerge(@NotNull Sha1Digest target, @NotNull CommentAnchor anchor, int index, @NotNull String path,
                                 @NotNull SourceSelection query, @NotNull RepositoryId repo, @NotNull ServiceLocator context,
                                 @NotNull ProviderRefreshRequester listener, @NotNull ShellScope shell) {
        // Routes to the commit comment action; anchor, index and path pass through unchanged.
        return createView(target, anchor, index, path, query, (RepoRef) repo, context, listener, shell);
    }
}
