/*
 * Creates GitHub pull requests for the shared creator base. fetchTargets resolves one target
 * repository by fetching repository details and switching to the upstream for forks.
 * createPullRequest then either shows the in-app dialog with CreatePullRequestCallback or opens
 * the browser compare page, depending on createOverApiProp. CreatePullRequestCallback reads the
 * repository and remoteConfig fields through its owner reference.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PullRequestCreateController extends AbstractPullRequestCreator {

    @NotNull
    final SessionProvider remoteConfig;

    /**
     * CreatePullRequestCallback reads this to build its GitHub client and notifier.
     */
    final ServiceLocator repository;

    public PullRequestCreateController(
            @NotNull ProviderRefreshRequester listener,
            @NotNull ServiceLocator repository,
            @NotNull SessionProvider remoteConfig,
            @NotNull ActionContext3 runner)
    {
        super(PullRequestLabels.GITHUB_LABELS, listener, repository, runner);
        this.repository = repository;
        this.remoteConfig = remoteConfig;
    }

    @Override
    @Nullable
    protected RepositoryMatches resolveRepository(@NotNull SourceSelection source, @NotNull ServiceLocator vcs) {
        return ReviewUpdater.getGitHubConfig(source, this.repository);
    }

    /**
     * Always returns exactly one CacheKey, for the fork's upstream when there is one, otherwise
     * for the given repository.
     */
    protected Set findPullRequests(@NotNull ServiceLocator vcs, @NotNull SourceSelection source, @NotNull GitHubRepository repository, @NotNull ShellScope tracker) throws IOException, GitException {
        PullRequestClient client = (PullRequestClient) ReviewUpdater.createGitHubClient(
                true,
                vcs,
                source,
                repository,
                vcs.getNotifier(),
                tracker
        ).first;
        // The fork's own details are fetched first; they decide the target and are stored in
        // whichever CacheKey is returned.
        GitHubRepositoryInfo info = client.fetchRepositoryDetails();
        GitHubRepository upstream = info.getUpstream();
        // For a fork, the pull request targets the upstream repository
        if (upstream != null && !Objects.equals(repository, upstream)) {
            // The same client is retargeted at the upstream to fetch its details. The key pairs
            // the upstream with that info and the fork's own info.
            GitHubRepositoryInfo upstreamInfo = client
                    .withRepository(upstream)
                    .fetchRepositoryDetails();
            return Collections.singleton(
                    new CacheKey(upstream, upstreamInfo.getRepository(), info)
            );
        } else {
            // This branch also covers an upstream equal to the repository itself.
            return Collections.singleton(
                    new CacheKey(repository, info.getRepository(), info)
            );
        }
    }

    protected void createPullRequests(
            @NotNull SourceSelection source,
            @NotNull Set targets,
            @NotNull CommitRef3 from,
            @NotNull GitHubRepository repo,
            @NotNull GitHubRepositoryInfo info,
            @Nullable String initialTitle,
            @NotNull ShellScope progress,
            ActionRunner sink)
    {
        // The setting is read on every call, so changing it takes effect without a restart.
        if (createOverApiProp.getValueSynchronized()) {
            // info.getOptions() fills the dialog's remote-ref argument, and the repository's tag
            // manager supplies the UI state.
            GitHubCreatePullRequestAction dlg = new GitHubCreatePullRequestAction(
                    targets,
                    from,
                    info.getOptions(),
                    repo,
                    initialTitle,
                    repository.getTagManager(),
                    progress
            );
            dlg.show(new CreatePullRequestCallback(
                    this,
                    dlg,
                    sink,
                    from
            ));
        } else {
            GitHubSite gitHub = ReviewUpdater.detectGitHub(source, repo, this.repository);
            if (gitHub != null) {
                CommitRef3 remoteRef = null;
                // The base branch is preset only when there is exactly one target and it belongs
                // to repo. For example, two targets, or one target on a fork's upstream, open the
                // compare page with only the local branch.
                if (targets.size() == 1) {
                    PullRequestTarget target = (PullRequestTarget) targets.iterator().next();
                    if (Objects.equals(repo, target.getRepository())) {
                        remoteRef = target.getBranch();
                    }
                }
                PullRequestBrowser.openCompareUrl(from, remoteRef, repo, gitHub);
            } else {
                // Shown when no GitHub site can be detected for repo, so no URL can be built.
                MessageDialogs.showWarningLater(
                        "sgGitHubInvokeCreatePullRequest",
                        "Create Pull Request",
                        "Could not determine GitHub URL",
                        "Is GitHub configured correctly in the Preferences?",
                        false,
                        progress
                );
            }
        }
    }

    @Override
    protected void createPullRequest(@NotNull SourceSelection source, @NotNull Set targets, @NotNull CommitRef3 from, @NotNull RepositoryId repository, @NotNull RepositoryChoice info, @Nullable String initialTitle, @NotNull ShellScope progress, ActionRunner sink) {
        // The casts assume the base always passes GitHub repository types to this controller.
        createPullRequests(source, targets, from, (GitHubRepository) repository, (GitHubRepositoryInfo) info, initialTitle, progress, sink);
    }

    @Override
    protected Set fetchTargets(@NotNull ServiceLocator vcs, @NotNull SourceSelection source, @NotNull RepositoryId repository, @NotNull ShellScope progress) throws IOException, GitException {
        return findPullRequests(vcs, source, (GitHubRepository) repository, progress);
    }

    /**
     * Static, so every controller reads the same setting instance.
     */
    private static final BooleanProperty createOverApiProp = new CreatePullRequestOverApiDesc();
}
