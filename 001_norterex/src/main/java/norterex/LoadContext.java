/*
 * Gathers the repository state a graph load works from: ref database, stash and ref snapshots, the
 * HEAD reflog, a node cache view, the subtree cache, the commit net and the topological cache.
 * create builds these and then calls populate, which reads them back from the new context.
 * populate collects commit ids from the resolved focus and from each reflog entry and feeds them
 * to the commit net. It then updates the topological cache with the flag value that the net update
 * left.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LoadContext {
    @NotNull
    public final CommitNet nodeSet;
    @NotNull
    public final RepositoryInfo workspace;
    @NotNull
    public final RepoContext4 repo;
    @NotNull
    public final NodeCacheDelegate rootNode;
    @NotNull
    public final TopoCommitCache repoState;
    @NotNull
    public final List heads;
    @NotNull
    public final StashSnapshot graphCache;
    @NotNull
    public final GraphRefSnapshot navigator;
    @NotNull
    public final SubtreeCache refStore;

    
    public static LoadContext create(@NotNull RepositoryInfo workspace, @Nullable AncestorScope focus,
                                     @NotNull GitRepository repo, @NotNull NodeCacheProvider provider,
                                     @Nullable LoadContext previous, @NotNull NetUpdater progress) throws GitException {
        // Reusing the previous net and topological cache keeps commits already loaded; progress is
        // only used when a new net is made.
        CommitNet net = previous != null ? previous.nodeSet : new CommitNet(progress);
        TopoCommitCache topo = previous != null ? previous.repoState : TopoCommitCache.create();
        RepositoryLayout location = repo.getLayout();
        NodeCache nodeCache = provider.getNodeCache(location);
        SubtreeCache subtrees = NodeCacheRegistry.getInstance().getRefIndex(location);
        NodeCacheDelegate reader = net.createView(nodeCache, SubtreeWalker.forRepository(repo));
        RepoContext4 repoContext = workspace.getRefDatabase();
        StashSnapshot stashes = StashSnapshot.create(StashIndex.load(repo, FsPath.ROOT),
                workspace.getRepoState() , repo);
        GraphRefSnapshot refs = GraphRefSnapshot.create(repoContext, null, false, false);
        // The HEAD reflog is stored as heads, and populate adds the old and new ids of its entries
        // to the commits to load.
        List list = repo.readReflog("HEAD", true);
        LoadContext context = new LoadContext(workspace, refs, repoContext, subtrees, stashes,
                reader, topo, net, list);
        populate(focus, repo, context);
        return context;
    }

    
    public static void populate(@Nullable AncestorScope focus, @NotNull GitRepository repo,
                                @NotNull LoadContext ctx) throws GitException {
        RepositoryProvider2 provider = () -> repo;
        // The flag is handed to updateWith, and its value afterwards drives the topological cache
        // update, so the two calls must stay in this order.
        BooleanFlag flag = new BooleanFlag();
        Focus target = focus != null ? focus.getFocus() : null;
        // Without a focus, or when getFocus returns null, no refs are revealed and only reflog ids
        // are loaded.
        Set revealed = target != null ? target.resolve(ctx) : Collections.emptySet();
        // Copied into a HashSet so reflog ids can be added and duplicates collapse: an entry whose
        // old id equals the previous entry's new id adds that id once.
        HashSet commitIds = new HashSet(RefWrapper.unwrapRefs(revealed));

        for(ReflogRecord record : (List<ReflogRecord>) ctx.heads) {
            addIfNotNull(record.getNewId(), commitIds);
            addIfNotNull(record.getOldId(), commitIds);
        }

        ctx.nodeSet.updateWith(ctx.repo, commitIds, false, ctx.rootNode, provider, ctx.refStore,
                flag, CommitProgressListener.NOOP, TextSink.NONE);
        ctx.repoState.update(repo, flag.getValue());
    }

    private LoadContext(@NotNull RepositoryInfo workspace, @NotNull GraphRefSnapshot navigator,
                        @NotNull RepoContext4 repo, @NotNull SubtreeCache refStore,
                        @NotNull StashSnapshot graphCache, @NotNull NodeCacheDelegate rootNode,
                        @NotNull TopoCommitCache repoState, @NotNull CommitNet nodeSet,
                        @NotNull List list) {
        this.workspace = workspace;
        this.navigator = navigator;
        this.repo = repo;
        this.refStore = refStore;
        this.graphCache = graphCache;
        this.rootNode = rootNode;
        this.repoState = repoState;
        this.nodeSet = nodeSet;
        // List.copyOf keeps an unmodifiable copy and throws NullPointerException if the reflog
        // list holds a null.
        this.heads = List.copyOf(list);
    }

    private static void addIfNotNull(@Nullable Sha1Digest commitId, @NotNull Set set) {
        if (commitId != null) {
            set.add(commitId);
        }
    }
}
