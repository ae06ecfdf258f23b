package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background part of an object search: collects the matching refs and commits of the side's
 * repository, then hands them, followed by the items found before, to the receiver on the UI
 * thread.
 */
final class SearchTask implements ConfigTask {
    private final ObjectFinder owner;
    private final TaskContext side;
    private final String query;
    @Nullable
    private final Pattern reMatchAnywhere;
    @Nullable
    private final Pattern reMatchBasename;
    private final List<SearchSink> result;
    private final ActionResultReceiver receiver;

    SearchTask(@NotNull final ObjectFinder owner, @NotNull final TaskContext side, @NotNull final String query, @Nullable final Pattern reMatchAnywhere, @Nullable final Pattern reMatchBasename, @NotNull final List<SearchSink> result, @NotNull final ActionResultReceiver receiver) {
        this.owner = owner;
        this.side = side;
        this.query = query;
        this.reMatchAnywhere = reMatchAnywhere;
        this.reMatchBasename = reMatchBasename;
        this.result = result;
        this.receiver = receiver;
    }

    @Override
    @Nullable
    public EdtTask run(@NotNull final RepositoryClientFactory clientFactory, @NotNull final ProgressSink monitor, @NotNull final Flag canceler, @NotNull final ShellScope shellScope) throws CancelledException4, GitException {
        final List<SearchSink> found = new ArrayList<>();
        try (RepositoryClient client = clientFactory.createClientEnvironment(this.side.getLocation())) {
            final Repository6 repository = client.openRepository();
            this.owner.collectRefs(this.query, repository, this.side, this.reMatchAnywhere, this.reMatchBasename, found);
            this.owner.addCommitItems(this.query, repository, this.side, found);
        }
        // The refs and commits come before the items found without the repository.
        found.addAll(this.result);
        return scope -> this.receiver.receive(found, null);
    }
}
