/*
 * Runs a provider refresh as a command handler for one repository source. Each provider id is
 * handed in turn to the subclass hook refreshWith, with its own client and with progress reported
 * per provider. The ids the hook reports as touched are added to the starting ids. The refresh
 * requester then gets all of them once the loop ends, whether it finished, failed or was
 * cancelled.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProviderRefresher implements CommandHandler {
    private final SourceSelection repository;
    private final List providers;
    private final ProviderRefreshRequester cache;
    private final ShellScope context;

    /**
     * Subclass hook that refreshes one provider using an open client; any further provider ids it
     * touches go to refreshListener, which puts them in the final cache refresh.
     */
    protected abstract void refreshWith(@NotNull SourceSelection repository, @NotNull RepositoryId providerId, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull TouchedProviderListener refreshListener, @NotNull ProgressSink progressSink, @NotNull Flag cancellationFlag, @NotNull ShellScope context) throws IOException, GitException;

    protected AbstractProviderRefresher(@NotNull SourceSelection repository, @NotNull RepositoryId providerId, @NotNull ProviderRefreshRequester cache, @NotNull ShellScope context) {
        this(repository, Collections.singleton(providerId), cache, context);
    }

    protected AbstractProviderRefresher(@NotNull SourceSelection repository, @NotNull Collection providerIds, @NotNull ProviderRefreshRequester cache, @NotNull ShellScope context) {
        this.repository = repository;
        // Copied into a new list so the sort below works on a private list; duplicates in the
        // input are kept.
        this.providers = new ArrayList(providerIds);
        this.cache = cache;
        this.context = context;
        // Sorted by display name through Comparators.compareNullable, so providers are refreshed
        // and shown in progress in that order.
        providers.sort((Comparator<RepositoryId>) (id1, id2) -> Comparators.compareNullable((Comparable) id1.getDisplayName(), (Comparable) id2.getDisplayName()));
    }

    @Override
    @NotNull
    public final Set getCommandNames() {
        // The only command name is the source's root path.
        return Collections.singleton(repository.getSource().getRootPath());
    }

    @Override
    @Nullable
    public final EdtTask execute(@NotNull RepositoryClientFactory environmentFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag cancellationFlag) throws GitException {
        // Starts with every requested id, so each one is in the cache refresh even if the loop
        // stops early.
        Set touchedProviders = new HashSet(providers);

        try {
            ProgressIterator iterator = new ProgressIterator(providers, progressSink);

            while(iterator.hasNext()) {
                RepositoryId providerId = (RepositoryId)iterator.next();

                // A new client for each provider, closed after its refreshWith call even when that
                // call throws.
                try (RepositoryClient client = environmentFactory.createClientEnvironment(repository.getSource())) {
                    // the calls below throw JsonCancelledException undeclared; this keeps the catch clause valid
                    if (false) throw (JsonCancelledException) null;
                    // providers reported during the refresh are included in the final cache refresh
                    this.refreshWith(repository, providerId, client, output, changeListener, refreshedId -> touchedProviders.add(refreshedId), progressSink, cancellationFlag, context);
                } catch (JsonCancelledException e) {
                    throw new Cancellation(e);
                } catch (IOException e) {
                    throw new GitException(e);
                }
            }
        } finally {
            // Runs in finally, so the ids gathered so far are refreshed after an exception or
            // cancellation as well.
            cache.refreshNow(touchedProviders);
        }

        return null;
    }
}
