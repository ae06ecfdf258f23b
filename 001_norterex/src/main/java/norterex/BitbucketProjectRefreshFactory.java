/*
 * Connects the Bitbucket project refresh to the provider framework. It reports the Bitbucket
 * provider names and spec, accepts a selection only when Bitbucket is configured for it, and
 * builds a new BitbucketProjectRefresh for each synchronization request.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BitbucketProjectRefreshFactory extends ReviewProvider {

    public BitbucketProjectRefreshFactory(@NotNull ServiceLocator settings) {
        super(settings);
    }

    @Override
    public ChangeGroup getSnapshot() {
        return BitbucketProviderNames.providerNames;
    }

    @Override
    public ImageSet getMode() {
        return BitbucketProvider.SPEC;
    }

    /**
     * cacheMode is not passed on, and the raw repository set becomes the allowed filter, where
     * null means all repositories.
     */
    @NotNull
    @Override
    public ProviderOperation createSynchronizer(@NotNull SourceSelection selection, boolean forceRefresh, Set repositories,
                                                RepositoryClientFactory cacheMode, IncomingMarkerManager manager, 
                                                ServiceLocator settings, ShellScope window) {
        return new BitbucketProjectRefresh(selection, manager, forceRefresh, repositories, settings, window);
    }

    @Override
    public boolean canHandle(@NotNull SourceSelection selection, @NotNull ServiceLocator settings) {
        return BitbucketOperation.isConfigured(selection, settings);
    }
}
