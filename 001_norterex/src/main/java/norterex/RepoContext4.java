/*
 * Bundles a ref store, the remote configuration built over it and optional linked worktrees into
 * one read context. open reads the store first, then builds the configuration with a RepoResolver
 * over that same store, then opens worktrees, so lookups in the configuration see the same refs as
 * this context. Value and head queries go to the store, while upstream, branch-link and
 * push-target queries go to the remote configuration.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoContext4 {
    private final Repository4 refStore;
    private final RemoteConfig graph;
    @Nullable
    private final LinkedWorktrees worktree;

    /**
     * Builds a context over an empty store and an empty configuration with a null worktree, so
     * getWorktree returns null here.
     */
    public static RepoContext4 createEmpty() {
        return new RepoContext4(Repository4.empty(), RemoteConfig.empty(), null);
    }

    @NotNull
    public static RemoteConfig buildGraph(GitRepository repo, Repository4 store) throws SourceException, RepositoryException {
        RemoteConfig l = RemoteConfig.fromConfig(repo.getConfig(), new RepoResolver(store));
        return l;
    }

    public static RepoContext4 open(GitRepository repo, boolean validate) throws SourceException, RepositoryException {
        Repository4 store = Repository4.read(repo, validate);
        RemoteConfig graph = buildGraph(repo, store);
        LinkedWorktrees wt = LinkedWorktrees.openFromLocation(repo);
        return new RepoContext4(store, graph, wt);
    }

    /**
     * Scans every ref in the context and keeps those whose upstream, as given by resolveRef,
     * equals the given ref; refs with no upstream give null and so never match a non-null ref. The
     * cost grows with the number of refs.
     */
    public static Set findMatchingRefs(@NotNull CommitRef3 ref, @NotNull RepoContext4 ctx) {
        Set result = new HashSet();
        for (CommitRef3 thisRef : ctx.getRefs()) {
            if (Objects.equals(ref, ctx.resolveRef(thisRef))) {
                result.add(thisRef);
            }
        }
        return result;
    }

    private RepoContext4(@NotNull Repository4 store, @NotNull RemoteConfig graph, @Nullable LinkedWorktrees worktree) {
        this.refStore = store;
        this.graph = graph;
        this.worktree = worktree;
    }

    @NotNull
    public Repository4 getRefStore() {
        return this.refStore;
    }

    @NotNull
    public RemoteConfig getGraph() {
        return this.graph;
    }

    @Nullable
    public LinkedWorktrees getWorktree() {
        return this.worktree;
    }

    @Nullable
    public Sha1Digest getHeadValue() {
        return this.refStore.getHead();
    }

    @NotNull
    public Sha1Digest resolveValue(@NotNull NamedRef2 ref) {
        // Delegates to lookupValue and passes the result through Assertions.requireNotNull, so the
        // non-null return rests on the ref being a DigestLabel or resolving in the store.
        Sha1Digest result = Assertions.requireNotNull(this.lookupValue(ref));
        return result;
    }

    @Nullable
    public Sha1Digest lookupValue(NamedRef2 ref) {
        // A DigestLabel carries its digest directly with no store lookup, a CommitRef3 is looked
        // up in the store and may give null, and any other NamedRef2 kind throws BugException.
        if (ref instanceof DigestLabel) {
            return ((DigestLabel)ref).getDigest();
        } else if (ref instanceof CommitRef3) {
            CommitRef3 ref2 = (CommitRef3)ref;
            return this.refStore.findId(ref2);
        } else {
            throw new BugException();
        }
    }

    @Nullable
    public CommitRef3 getHead() {
        // Passes false, so the store is asked for the current branch without a cache reset;
        // findHead(true) requests the reset.
        return this.findHead(false);
    }

    @Nullable
    public CommitRef3 findHead(boolean resetCache) {
        return this.refStore.getBranch(resetCache);
    }

    @NotNull
    public Collection getAllValues() {
        Collection ret = this.refStore.getIds();
        return ret;
    }

    @NotNull
    public Set<CommitRef3> getRefs() {
        Set<CommitRef3> ret = this.refStore.getRefNames();
        return ret;
    }

    @NotNull
    public Set filterRefs(@NotNull Predicate filter) {
        Set refs = this.getRefs();
        // Presized to the full ref count, since at most every ref can pass; the filter receives
        // each CommitRef3 in turn.
        Set result = new HashSet(refs.size());
        for (CommitRef3 ref : (Set<CommitRef3>) refs) {
            if (filter.test(ref)) {
                result.add(ref);
            }
        }
        return result;
    }

    @Nullable
    public SignedCommit getRefDetails(@NotNull CommitRef3 ref) {
        return this.refStore.getPeeled(ref);
    }

    @Nullable
    public RefLink getRefEntry(CommitRef3 ref) {
        return this.graph.findBranch(ref);
    }

    @Nullable
    public CommitRef3 resolveRef(@NotNull CommitRef3 ref) {
        return this.graph.getUpstreamRef(ref);
    }

    @Nullable
    public CommitRef3 findRef(@NotNull CommitRef3 ref, @Nullable Textual remote, boolean appendRemoteName) {
        return this.graph.resolveUpstream(ref, remote, appendRemoteName);
    }

    @Nullable
    public Pair findRefWithOptions(@NotNull CommitRef3 ref, @Nullable Textual l, boolean includeOrigin, boolean appendRemoteName) {
        // Forwards all four arguments unchanged to the configuration's getPushTargets, which
        // defines what the Pair holds.
        return this.graph.getPushTargets(ref, l, includeOrigin, appendRemoteName);
    }
}
