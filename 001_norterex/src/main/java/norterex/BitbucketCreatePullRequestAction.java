/*
 * Builds Bitbucket pull request targets and starts creation either through an in-app dialog or
 * through the Bitbucket web page. The generic overrides fetchTargets and createPullRequest cast
 * their ids and hints to the Bitbucket types and delegate to collectParentInfo and the typed
 * createPullRequest. collectParentInfo prepares a Bitbucket API client, reads the repository and
 * returns a single target: the parent fork when it can be read, and the repository itself
 * otherwise. The typed createPullRequest reads the experimental property on each call to choose
 * between the dialog and the browser.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates pull requests for Bitbucket repositories.
 */
final class BitbucketCreatePullRequestAction extends AbstractPullRequestCreator {
    private static final Logger2 log = Log.getLogger("norterex.bitbucket");
    /**
     * Read with getValueSynchronized on every createPullRequest call, so a changed value takes
     * effect on the next invocation.
     */
    private static final BooleanProperty createOverApiProp = new CreatePullRequestOverApiProp();

    /**
     * The same locator given to the superclass; kept here for resolveRepository and for
     * CreatePullRequestTask, which prepares its API client through outer.repository.
     */
    final ServiceLocator repository;

    public BitbucketCreatePullRequestAction(
        @NotNull ProviderRefreshRequester refreshListener,
        @NotNull ServiceLocator repository,
        @NotNull ActionContext3 context)
    {
        super(
            BitbucketProviderNames.providerNames,
            refreshListener,
            repository,
            context
        );

        this.repository = repository;
    }

    @Override
    @Nullable
    protected RepositoryMatches resolveRepository(
        @NotNull SourceSelection selection,
        @NotNull ServiceLocator repository)
    {
        // Looks up the configuration through the stored field, not through the repository
        // parameter.
        return BitbucketOperation.findConfiguration(selection, this.repository);
    }

    /**
     * Uses the parent repository as target if it is accessible, otherwise the repository itself.
     */
    protected Set collectParentInfo(
        @NotNull ServiceLocator repository,
        @NotNull SourceSelection stats,
        @NotNull BitbucketRepositoryId upstream,
        @NotNull ShellScope scope
    ) throws IOException, GitException {
        // prepareOperation returns a pair whose first element is the API client, used here for
        // both the repository and its parent.
        BitbucketPullRequests api = (BitbucketPullRequests) BitbucketOperation.prepareOperation(
            true,
            repository,
            stats,
            upstream,
            scope
        ).first;

        RepositoryLink info = api.fetchRepository();
        BitbucketRepositoryId parent = info.getParentRepository();

        // Without a parent, or when the parent is the repository itself, the repository is the
        // only target.
        if (
            (null == parent) ||
            Objects.equals(upstream, parent)
        ) {
            return Collections.singleton(new CacheKey(
                upstream,
                info.getRepository(),
                info
            ));
        }

        try {
            BitbucketPullRequests parentApi = api.forRepository(parent);
            RepositoryLink parentInfo = parentApi.fetchRepository();

            // In all three branches the third CacheKey argument stays the upstream's own info,
            // even when the target is the parent.
            return Collections.singleton(new CacheKey(
                parent,
                parentInfo.getRepository(),
                info
            ));
        }
        catch (IOException ioe) {
            // Only an IOException from the parent falls back to the upstream target; a
            // GitException, or a failure before this try, propagates.
            log.warn("Could not access parent '" + parent + "': " + ioe.getMessage());

            return Collections.singleton(new CacheKey(
                upstream,
                info.getRepository(),
                info
            ));
        }
    }

    /**
     * Shows the internal dialog if enabled, otherwise opens the Bitbucket web page
     * for creating a pull request from the source branch.
     */
    protected void createPullRequest(
        @NotNull SourceSelection stats,
        @NotNull Set targets,
        @NotNull CommitRef3 sourceBranch,
        @NotNull BitbucketRepositoryId upstream,
        @NotNull RepositoryLink originHint,
        @Nullable String title,
        @NotNull ShellScope scope,
        ActionRunner refresh)
    {
        // Dialog path: the task given to show performs the API call with the values chosen in the
        // dialog.
        if (createOverApiProp.getValueSynchronized()) {
            CreatePullRequestCommand handler;

            handler = new CreatePullRequestCommand(
                targets,
                sourceBranch,
                upstream,
                title,
                repository.getTagManager(),
                scope
            );

            handler.show(new CreatePullRequestTask(
                this,
                handler,
                refresh,
                sourceBranch
            ));

            // Returning here keeps the browser page from also opening.
            return;
        }

        CommitRef3 destinationBranch = null;

        // A destination branch is taken only when there is exactly one target and it lies in the
        // upstream repository; otherwise it stays null.
        if (targets.size() == 1) {
            PullRequestTarget target = (PullRequestTarget) targets.iterator().next();

            if (Objects.equals(upstream, target.getRepository())) {
                destinationBranch = target.getBranch();
            }
        }

        // Both refs must be branches, though destinationBranch may be null.
        Assertions.assertTrue(destinationBranch == null || destinationBranch.isBranch());
        Assertions.assertTrue(sourceBranch.isBranch());

        // Example: source branch feature in a repository with canonical path team/repo gives
        // BITBUCKET_URL/team/repo/pull-requests/new?source=feature.
        ResourceUri baseUri = ResourceUri.append(
            BitbucketConfig.BITBUCKET_URL,
            upstream.getCanonicalPath()
        );

        StringBuilder builder = new StringBuilder();

        builder.append(baseUri.toString());
        builder.append("/pull-requests/new?source=");
        builder.append(sourceBranch.getNameWithoutRemote());

        BrowserLauncher.open(builder.toString());
    }

    @Override
    protected Set fetchTargets(@NotNull ServiceLocator repository, @NotNull SourceSelection stats, @NotNull RepositoryId upstream, @NotNull ShellScope scope) throws IOException, GitException {
        return collectParentInfo(repository, stats, (BitbucketRepositoryId) upstream, scope);
    }

    @Override
    protected void createPullRequest(@NotNull SourceSelection stats, @NotNull Set targets, @NotNull CommitRef3 sourceBranch, @NotNull RepositoryId upstream, @NotNull RepositoryChoice originHint, @Nullable String title, @NotNull ShellScope scope, ActionRunner refresh) {
        createPullRequest(stats, targets, sourceBranch, (BitbucketRepositoryId) upstream, (RepositoryLink) originHint, title, scope, refresh);
    }
}
