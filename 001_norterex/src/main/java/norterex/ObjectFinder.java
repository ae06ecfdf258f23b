/*
 * Core of the find-object search. search submits a SearchTask to the command context when the
 * query is non-empty, a repository context exists and the command context is enabled; otherwise it
 * returns a copy of the existing results at once. collectRefs appends RefItem entries and
 * addCommitItems appends CommitItem entries. Choosing an entry calls openBranch or openRef, which
 * the Log and Graph subclasses implement, and checkout serves a check-out answer. The two create
 * overloads pick the subclass. The stored history, context and options are read by checkout,
 * openItems and the commit labels.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ObjectFinder extends OutputHandler {
    private static final Logger2 LOG = Log.getLogger("findObject");

    private final RepositoryHistory repositoryHistory;
    private final ActionContext2 env;
    private final ActionOptions commandHandler2;
    transient CommandHandler commandHandler;

    protected abstract @Nullable TaskContext getSide();

    protected abstract void openRef(NamedRef2 t, TaskContext changeSide);

    protected abstract void openBranch(CommitRef3 branchRef, TaskContext changeSide);

    public static ObjectFinder create(final ObjectHolder model, final BranchNode3 selection, final LogWindowOpener changeHandler,
                                final RepositoryHistory history,
                                final ActionContext2 env,
                                final ActionOptions commandHandler) {
        return new LogObjectFinder(history, env, commandHandler, model, selection, env, changeHandler);
    }

    public static ObjectFinder create(final ObjectHolder model,
                                final LogWindowSelection treeSelection,
                                final DefaultRevealHandler revealHandler,
                                final RefLogPanelModel detailsFilter,
                                final RepositoryHistory history,
                                final ActionContext2 env,
                                final ActionOptions commandHandler) {
        return new GraphObjectFinder(history, env, commandHandler, model, env, treeSelection, revealHandler, detailsFilter);
    }

    protected ObjectFinder(final RepositoryHistory history,
                           final ActionContext2 env,
                           final ActionOptions commandHandler, final ObjectHolder model) {
        super(history.getRepositoryLocator(), model);

        this.repositoryHistory = history;
        this.env = env;
        this.commandHandler2 = commandHandler;
    }

    @Override
    protected void search(final String query, final List<String> queryWords, final List<SearchSink> result, final ActionResultReceiver receiver) {
        final CommandContext callback = this.env.getCommandContext();
        final TaskContext side = this.getSide();
        // Any of these short-circuits the search: an empty query, no repository context or a
        // disabled command context. The receiver then gets a copy of the current results and null.
        if (query.isEmpty() || side == null || !callback.isEnabled()) {
            receiver.receive(new ArrayList<>(result), null);
        }
        else {
            // Two patterns are built from the query words, one with an empty separator and one
            // with "/".
            final SearchTask task = new SearchTask(this, side, query, buildPattern(queryWords, ""), buildPattern(queryWords, "/"), result, receiver);
            callback.submit(task);
        }
    }

    @Override
    protected void openItems(@NotNull final Set<RepositoryListEntry> newRepositories) {
        if (newRepositories == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        final RepositoryListEntry repository = (RepositoryListEntry) CollectionUtils.getSingleOrNull((Iterable<? extends RepositoryListEntry>) newRepositories);
        if (repository != null) {
            this.repositoryHistory.closeRepository(repository);
        }
        else {
            this.repositoryHistory.openRepositories(newRepositories, false);
        }
    }

    protected void checkout(final CommitRef3 branch, final RepositoryInfo repositoryHandle) {
        final CommandContext datafinder = this.env.getCommandContext();
        final ShellScope conflictHandler = this.env.getShellScope();
        // The check-out request and its action share one command context and shell scope. The
        // options supply the history provider, option store, settings and preferences.
        CheckoutRequest.checkoutBranch(branch, repositoryHandle, datafinder, CheckoutRequest.createCheckoutAction(repositoryHandle, datafinder, this.commandHandler2.getHistoryProvider(), this.env, this.commandHandler2, this.commandHandler2.getOptionStore(), this.commandHandler2.getGitSettings(), null, conflictHandler), this.commandHandler2.getOptionStore(), this.commandHandler2.getPreferences(), conflictHandler);
    }

    void collectRefs(final String lcQuery, final Repository6 commitSpec, @NotNull final TaskContext side, @Nullable final Pattern reMatchAnywhere, @Nullable final Pattern reMatchBasename, final List<SearchSink> result) {
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
        try {
            final List<HeadInfoImpl> heads = new ArrayList<>();
            final List<HeadInfoImpl> remoteHeads = new ArrayList<>();
            final List<HeadInfoImpl> tags = new ArrayList<>();
            // Only the ref name is lower-cased, so an upper-case letter in the query never
            // matches. A ref passes if its name contains the query or fully matches either
            // pattern; for example, query "fix" keeps "feature/Fix-login".
            RefList.collectRefsFiltered(Repository4.read(commitSpec.getHandle(), false), heads, remoteHeads, tags, (Predicate<CommitRef3>)(branch -> {
                final String lcName = branch.getDisplayName().toLowerCase();
                return lcName.contains(lcQuery) || (reMatchAnywhere != null && reMatchAnywhere.matcher(lcName).matches()) || (reMatchBasename != null && reMatchBasename.matcher(lcName).matches());
            }));
            // Results go in this order: remote branches, tags, then local branches, each group
            // sorted by display name.
            this.addRefItems(remoteHeads, side, result);
            this.addRefItems(tags, side, result);
            this.addRefItems(heads, side, result);
        }
        catch (GitException e) {
            return;
        }
    }

    private void addRefItems(final List<HeadInfoImpl> refs, @NotNull final TaskContext side, final List<SearchSink> result) {
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        refs.sort(Comparators.of((Function<HeadInfoImpl, String>) entry -> entry.getRef().getDisplayName()));
        for (final HeadInfoImpl ref : refs) {
            result.add(new RefItem(ref.getRef(), side));
        }
    }

    void addCommitItems(final String lcQuery, final Repository6 commitSpec, @NotNull final TaskContext side, final List<SearchSink> result) {
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
        final Set<Sha1Digest> commitIds = new HashSet<>();
        try {
            // The query serves as an object id prefix; matching ids are gathered into the set.
            commitSpec.getHandle().findObjectsByPrefix(lcQuery, commitIds);
        }
        catch (GitException e) {
            // ignored, continue with the ids found so far
        }
        // The cap is tighter when refs already matched: more than 5 ids, or more than 10 with no
        // prior results, skips commits entirely. For example, 8 matching ids add commits only when
        // no ref matched.
        final int maxCandidates = (result.size() > 0) ? 5 : 10;
        if (commitIds.size() > maxCandidates) {
            return;
        }
        final List<Commit2> commits = new ArrayList<>(commitIds.size());
        for (final Sha1Digest commitId : commitIds) {
            Commit2 commit;
            try {
                commit = commitSpec.getCommit(commitId);
            }
            catch (GitException e) {
                // An unreadable commit is logged and left out, and the others still appear.
                ObjectFinder.LOG.error("Could not read commit " + commitId);
                continue;
            }
            commits.add(commit);
        }
        // Dates are ordered with compareLongs, and pairs with a missing date are ordered by
        // compareNullity.
        commits.sort((Comparator<Commit2>)((o1, o2) -> {
            final Date a1 = o1.getAuthorDate();
            final Date a2 = o2.getAuthorDate();
            if (a1 == null || a2 == null) {
                return Comparators.compareNullity(a1, a2);
            }
            else {
                return Comparators.compareLongs(a1.getTime(), a2.getTime());
            }
        }));
        for (final Commit2 commit : commits) {
            // Labels format dates with the date format from the options' date format factory,
            // passed as a method reference.
            result.add(new CommitItem(commit, side, this.commandHandler2.getDateFormatFactory().getDefaultFileName().getDateFormat()::format));
        }
    }
}
