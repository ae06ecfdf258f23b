/*
 * Adapts GitHubProviders to the ProviderConnector interface. Both methods ask the loader for a
 * CacheKey for a repository. When one is found, they unpack its second and third slots as
 * ProviderSettings and PullRequestCache. getSource returns a lookup that builds GitHubCommitInfo
 * only when it is called, off the SWT thread and with the stored shell scope. openConnection
 * builds a CommitView at once and passes a null scope to the loader.
 */
package norterex;

import com.miratra.norterex.AppContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitLookupFactory implements ProviderConnector {
    final ShellScope settings;
    final AppContext context;
    final GitHubProviders loader;

    CommitLookupFactory(GitHubProviders provider, ShellScope controller, AppContext services) {
        loader = provider;
        settings = controller;
        context = services;
    }

    @Override
    @NotNull
    public DataSource getSource() {
        // The scope is captured once when the source is created, so every later lookup from this
        // source uses the same handler.
        ShellScope handler = settings;
        DataSource lookup = (repository) -> {
            // The provider lookup may block, so the lookup refuses to run on the SWT display
            // thread.
            DisplayManager.checkNotSwtThread();
            CacheKey result = loader.getProvider(repository, handler);
            if (result == null) {
                return null;
            } else {
                // A non-null CacheKey must carry both settings and cache; requireNotNull asserts
                // that before either is used.
                ProviderSettings info = Assertions.requireNotNull((ProviderSettings)result.second);
                PullRequestCache details = Assertions.requireNotNull((PullRequestCache)result.third);
                CommitDetails commitDetails = details.getCache();
                return new GitHubCommitInfo(info.location, info.target, commitDetails.author, PullRequestCache.listPullRequests(commitDetails));
            }
        };

        return lookup;
    }

    @Override
    @Nullable
    public Provider openConnection(@org.jetbrains.annotations.Nullable RepositoryInfo repo) {
        // Unlike getSource, no shell scope is given to the loader here.
        CacheKey result = loader.getProvider(repo, null);
        if (result == null) {
            return null;
        } else {
            ProviderSettings info = Assertions.requireNotNull((ProviderSettings)result.second);
            PullRequestCache details = Assertions.requireNotNull((PullRequestCache)result.third);
            // repo is declared nullable but must be non-null once a provider has been found for
            // it.
            return new CommitView(Assertions.requireNotNull(repo), info, details, context, settings);
        }
    }
}
