/*
 * Counts how many commits a local branch is ahead of and behind its upstream, and stores the
 * counts in an immutable value. evaluate loads the remote configuration and a ref store, fills a
 * commit cache with all ref ids, then chooses an upstream. A configured upstream that is a local
 * branch is walked directly with RenamePathWalker. Remote or estimated upstreams go through
 * countCommits, which may count ahead commits against the first push target instead. isUpToDate is
 * a lighter check on the current branch using only its configured upstream. The system property
 * debug.trackingState.enabled, which defaults to true, can switch evaluation off.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TrackingStatus {

    private static final Logger2 LOG = Log.getLogger("norterex.core.tracking");
    private static final boolean enabled = SystemProperties.getBoolean("debug.trackingState.enabled", true);

    /**
     * Evaluates the current branch with upstreamOnly and allowMismatch both true. Returns null
     * when there is no current branch.
     */
    @Nullable
    public static TrackingStatus evaluate(@NotNull RepositoryClient client, @NotNull Flag gateState) throws GitException {
        CommitRef3 localRef = client.openRepository().getCurrentBranch();
        if (localRef == null) return null;
        return evaluate(localRef, client, true, true, gateState);
    }

    /**
     * Returns null when evaluation is disabled or localRef is not a local branch. It also returns
     * null when a needed ref has no id, or when upstreamOnly is false and the configured upstream
     * is a local branch.
     */
    @Nullable
    public static TrackingStatus evaluate(@NotNull CommitRef3 localRef, @NotNull RepositoryClient client, boolean upstreamOnly, boolean allowMismatch, @NotNull Flag gateState) throws GitException {
        if (!enabled) {
            LOG.warn("Tracking state disabled.");
            return null;
        }
        Repository6 repository = client.openRepository();
        RemoteConfig graph = RemoteConfig.load(repository);
        Repository4 refStore = Repository4.read(repository.getHandle(), false);
        CommitRef3 upstreamRef = null;
        // This check runs after the config and ref store are loaded, so those loads also happen
        // for refs that are then rejected.
        if (!localRef.isBranch()) {
            LOG.warn("Can't evaluate tracking state for non-local branch '" + localRef + "'.");
            return null;
        }
        NodeCacheDelegate cache = GitRepository.createRevWalk(repository.getHandle());
        GitRepository gitRepo = repository.getHandle();
        RepositoryProvider2 repoProvider = () -> gitRepo;
        // Loads every ref id from the ref store into the cache, with no progress reporting, before
        // any walker is created from that cache.
        cache.fetch(refStore.getIds(), repoProvider, CommitProgressListener.NOOP);
        Sha1Digest localId = refStore.findId(localRef);
        if (localId == null) return null;
        // A configured upstream link supplies its old ref as the upstream candidate.
        RefLink upstream = graph.findBranch(localRef);
        if (upstream != null) {
            upstreamRef = upstream.getOldRef();
        }
        Sha1Digest upstreamId = null;
        // On this path upstreamId stays null, and the upstream must still resolve in the ref
        // store.
        if (upstreamRef != null && upstreamRef.isBranch()) {
            if (!upstreamOnly) return null;
            if (refStore.findId(upstreamRef) == null) return null;
        } else {
            CommitRef3 upstreamEstimate = upstreamRef;
            // Without a configured upstream, resolveUpstream estimates one. If none is found and
            // allowMismatch is true, evaluation continues with no upstream and counts against the
            // trackable remote branches instead.
            if (upstreamEstimate == null) {
                upstreamEstimate = graph.resolveUpstream(localRef, null, false);
            }
            if (upstreamEstimate == null && !allowMismatch) {
                return null;
            }
            if (upstreamEstimate != null) {
                upstreamId = refStore.findId(upstreamEstimate);
            }
            upstreamRef = upstreamEstimate;
        }
        Sha1Digest trackingId = null;
        // A chosen upstream must resolve to an id. For a remote upstream, trackingId equals
        // upstreamId, since both come from findId on the same ref.
        if (upstreamRef != null) {
            trackingId = refStore.findId(upstreamRef);
            if (trackingId == null) return null;
        }
        if (upstreamRef != null && upstreamRef.isBranch()) {
            // Walks from the local tip as source to the upstream tip as target. The sizes of the
            // lists filled by collectPaths become the counts.
            RenamePathWalker walker = RenamePathWalker.create(cache, repoProvider);
            walker.addSourcePath(localId);
            walker.addTargetPath(trackingId);
            List<Sha1Digest> aheads = new ArrayList<>();
            List<Sha1Digest> behinds = new ArrayList<>();
            // logCnt is the walk's returned count and is used only in the debug message.
            int logCnt = walker.collectPaths(aheads, behinds, null, gateState);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Evaluation of tracking state for " + localRef + " tracking " + upstreamRef + " of " + cache.getCacheDir() + " took " + logCnt + " commits.");
            }
            return new TrackingStatus(localRef, upstreamRef, aheads.size(), behinds.size());
        } else {
            boolean pushTracks;
            CommitRef3 trackingRef = upstreamRef;
            // Push targets come from the remote configuration; a null result is treated as an
            // empty list.
            Pair pushTargets = graph.getPushTargets(localRef, null, false, false);
            List<CommitRef3> pushNames = pushTargets != null ? (List<CommitRef3>) pushTargets.first : Collections.emptyList();
            CommitRef3 openTrack = pushNames.size() > 0 ? pushNames.getFirst() : null;
            List<Sha1Digest> aheads = new ArrayList<>();
            List<Sha1Digest> behinds = new ArrayList<>();
            // Example: main tracks origin/main but pushes to fork/main. The first call fills only
            // behind, and the second fills only ahead. When the push target is absent or equals
            // the upstream, a single call fills both lists.
            pushTracks = openTrack != null && !Objects.equals(trackingRef, openTrack);
            // A null list is passed for the side this call must not fill.
            countCommits(localId, upstreamId, trackingRef, pushTracks ? null : aheads, behinds, refStore, graph, cache, repoProvider, gateState);
            if (pushTracks) {
                countCommits(localId, upstreamId, openTrack, aheads, null, refStore, graph, cache, repoProvider, gateState);
            }
            // The upstream reported is always trackingRef, even when ahead was counted against the
            // push target.
            return new TrackingStatus(localRef, trackingRef, aheads.size(), behinds.size());
        }
    }

    /**
     * Returns null only when there is no current branch and no head commit. Returns false when
     * there is no current branch but a head commit exists, when no upstream is configured, or when
     * either tip does not resolve. Otherwise it returns the walker's isRenameFound result from the
     * upstream tip to the local tip.
     */
    @Nullable
    public static Boolean isUpToDate(@NotNull RepositoryClient client, @NotNull Flag gateState) throws GitException {
        Repository6 repository = client.openRepository();
        CommitRef3 localRef = repository.getCurrentBranch();
        if (localRef == null) {
            return repository.getHeadCommit() == null ? null : false;
        }
        RemoteConfig graph = RemoteConfig.load(repository);
        RefLink upstream = graph.findBranch(localRef);
        if (upstream == null) return false;
        CommitRef3 upstreamRef = upstream.getOldRef();
        if (upstreamRef == null) return false;
        Sha1Digest localId = repository.resolveCommit(localRef);
        Sha1Digest upstreamId = repository.resolveCommit(upstreamRef);
        if (localId != null && upstreamId != null) {
            RenamePathWalker walker = RenamePathWalker.forTree(repository);
            walker.addSourcePath(upstreamId);
            walker.addTargetPath(localId);
            return walker.isRenameFound(gateState);
        } else {
            return false;
        }
    }

    /**
     * Both refs are nullable. BranchTracking.toStatus fills them with its upstream and remote
     * refs.
     */
    private final CommitRef3 local;
    private final CommitRef3 upstream;
    private final int ahead;
    private final int behind;

    protected TrackingStatus(@Nullable CommitRef3 local, @Nullable CommitRef3 upstream, int ahead, int behind) {
        this.local = local;
        this.upstream = upstream;
        this.ahead = ahead;
        this.behind = behind;
    }

    @Nullable
    public final CommitRef3 getLocal() {
        return local;
    }

    @Nullable
    public CommitRef3 getUpstream() {
        return upstream;
    }

    public final int getAhead() {
        return ahead;
    }

    public final int getBehind() {
        return behind;
    }

    /**
     * Fills whichever of ahead and behind is non-null, from a walk starting at the local tip. With
     * a tracking ref and upstreamId, the upstream id becomes the target of both walkers, and the
     * other branches of the same remote become extra paths of the first walker. Without a tracking
     * ref, every trackable branch becomes a target of the first walker. The lists are filled only
     * by extraWalker.
     */
    private static void countCommits(@NotNull Sha1Digest localId, @Nullable Sha1Digest upstreamId, @Nullable CommitRef3 tracking, @Nullable List<Sha1Digest> ahead, @Nullable List<Sha1Digest> behind, @NotNull Repository4 refStore, @NotNull RemoteConfig graph, @NotNull NodeCacheDelegate cache, @NotNull RepositoryProvider2 repoProvider, @NotNull Flag gateState) throws GitException {
        List<CommitRef3> branches = listTrackable(refStore, graph);
        RenamePathWalker walker = RenamePathWalker.create(cache, repoProvider);
        RenamePathWalker extraWalker = RenamePathWalker.create(cache, repoProvider);
        walker.addSourcePath(localId);
        extraWalker.addSourcePath(localId);
        // trackingCnt becomes 1 only when tracking and upstreamId are both given, and it gates the
        // walk below.
        int trackingCnt = 0;
        String remote = null;
        if (tracking != null) {
            RefName remoteName = tracking.getRemote();
            // remote is null for a tracking ref without a remote. Objects.equals then matches
            // every listed branch whose remote is also null.
            remote = remoteName != null ? remoteName.toText() : null;
            if (upstreamId != null) {
                walker.addTargetPath(upstreamId);
                extraWalker.addTargetPath(upstreamId);
                trackingCnt++;
            }
        }
        for (CommitRef3 ref : branches) {
            Sha1Digest refId = refStore.getId(ref);
            if (tracking != null) {
                RefName name = ref.getRemote();
                String neighbor = name != null ? name.toText() : null;
                // other branches of the same remote
                if (Objects.equals(remote, neighbor)) {
                    if (!Objects.equals(tracking, ref)) {
                        walker.addExtraPath(refId);
                    }
                }
            } else {
                walker.addTargetPath(refId);
            }
        }
        int logCnt = 0;
        // When no walk runs, both lists stay as passed, so evaluate reports zero for the sides
        // this call owns.
        if (tracking != null && trackingCnt > 0) {
            logCnt += extraWalker.collectPaths(ahead, behind, null, gateState);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Evaluation of tracking state for " + localId + " tracking " + tracking + " of " + cache.getCacheDir() + " took " + logCnt + " log entries.");
            LOG.debug("  ahead commits: " + ahead);
            LOG.debug("  behind commits: " + behind);
        }
    }

    /**
     * Collects every ref that has a remote. When CommitNet is enabled, refs whose remote is found
     * in the configuration and marked pruned are removed. Refs whose remote is null or not found
     * are kept.
     */
    private static List<CommitRef3> listTrackable(@NotNull Repository4 refStore, @NotNull RemoteConfig graph) {
        List<CommitRef3> branches = new ArrayList<>();
        for (CommitRef3 ref : refStore.getRefNames()) {
            if (ref.hasRemote()) {
                branches.add(ref);
            }
        }
        if (!CommitNet.isEnabled()) {
            return branches;
        }
        // Removing through the iterator filters the list in place without a
        // ConcurrentModificationException.
        for (Iterator<CommitRef3> it = branches.iterator(); it.hasNext(); ) {
            CommitRef3 track = it.next();
            RefName remote = track.getRemote();
            if (remote == null) continue;
            Remote remoteRef = graph.findRemote(remote);
            if (remoteRef == null || !remoteRef.isPruned()) continue;
            it.remove();
        }
        return branches;
    }

}
