/*
 * Captures a repository's refs for graph building. create walks the refs once and skips some of
 * them. From the rest it fills an ordered digest-to-refs multimap, a ref-to-digest map, a
 * ref-to-details map and an upstream map. It stores these with the head digest, the head ref, a
 * caller-given digest and the repository's graph and ref store. empty() builds the same shape with
 * null heads and empty collections. Getters return the stored objects themselves, and the @NotNull
 * getters throw IllegalStateException if a field is null.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphRefSnapshot {
    /**
     * Digest from the repository's getHeadValue; null in empty().
     */
    private final Sha1Digest headRef;
    /**
     * The tree digest passed to create is stored under this name and may be null.
     */
    private final Sha1Digest baseRef;
    /**
     * The head ref itself. When it is null, the upstream map is anchored at CommitRef3.HEAD
     * instead.
     */
    private final CommitRef3 currentRef;
    /**
     * Reverse index in which one digest maps to every kept ref that resolves to it, built with
     * newOrderedMultimap.
     */
    private final MultiMap<Sha1Digest, CommitRef3> refIndex;
    private final Map<CommitRef3, Sha1Digest> targets;
    private final Map<CommitRef3, SignedCommit> metadata;
    /**
     * Holds upstream links: each kept ref whose RefLink has a non-null old ref is tracked to that
     * old ref.
     */
    private final BranchUpstreamMap refGraph;
    @NotNull
    private final RemoteConfig symbols;
    @NotNull
    private final Repository4 filter;

    public static GraphRefSnapshot create(@NotNull RepoContext4 repository, @Nullable Sha1Digest tree, boolean includeMetaRefs, boolean currentRefsOnly) {
        if (repository == null) {
            GraphRefSnapshot.$$$reportNull$$$0(0);
        }
        Sha1Digest sha1Digest = repository.getHeadValue();
        CommitRef3 headRef = repository.getHead();
        MultiMap<Sha1Digest, CommitRef3> multiMap = MultiMap.newOrderedMultimap();
        HashMap<CommitRef3, Sha1Digest> hashMap = new HashMap<CommitRef3, Sha1Digest>();
        HashMap<CommitRef3, SignedCommit> hashMap2 = new HashMap<CommitRef3, SignedCommit>();
        // The fallback to CommitRef3.HEAD gives the tracking map a non-null anchor even when the
        // repository has no head ref.
        BranchUpstreamMap branchTracking2 = new BranchUpstreamMap(headRef != null ? headRef : CommitRef3.HEAD);
        for (CommitRef3 ref : repository.getRefs()) {
            // Remote heads are always skipped. Meta refs are skipped unless includeMetaRefs is
            // set, and any non-head ref is skipped when currentRefsOnly is set. Because && binds
            // tighter than ||, a meta ref with includeMetaRefs=true still passes unless
            // currentRefsOnly is true and it is not a head.
            if (ref.isRemoteHead() || CommitRef3.isMetaRef(ref) && !includeMetaRefs || currentRefsOnly && !ref.isHead()) continue;
            Sha1Digest sha1Digest2 = repository.resolveValue((NamedRef2)ref);
            // Several refs can resolve to the same digest. The multimap collects them all, while
            // targets keeps exactly one digest per ref.
            multiMap.put(sha1Digest2, ref);
            hashMap.put(ref, sha1Digest2);
            SignedCommit signedCommit = repository.getRefDetails(ref);
            // Refs without details are left out of metadata rather than stored as null.
            if (signedCommit != null) {
                hashMap2.put(ref, signedCommit);
            }
            RefLink refLink = repository.getRefEntry(ref);
            // A ref with no link entry is still indexed above; only the upstream tracking is
            // skipped.
            if (refLink == null) continue;
            CommitRef3 commitRef2 = refLink.getOldRef();
            if (commitRef2 != null) {
                branchTracking2.track(ref, commitRef2);
            }
        }
        // Argument order matters: tree becomes baseRef, the head digest becomes headRef, and the
        // head ref becomes currentRef.
        return new GraphRefSnapshot(tree, sha1Digest, headRef, multiMap, hashMap, hashMap2, branchTracking2, repository.getGraph(), repository.getRefStore());
    }

    public static GraphRefSnapshot empty() {
        return new GraphRefSnapshot(null, null, null, MultiMap.newOrderedMultimap(), new HashMap<>(), new HashMap<>(), new BranchUpstreamMap(CommitRef3.HEAD), RemoteConfig.empty(), Repository4.empty());
    }

    /**
     * All collection, graph and store arguments must be non-null; only the two digests and the
     * current ref may be null.
     */
    private GraphRefSnapshot(@Nullable Sha1Digest baseRef, @Nullable Sha1Digest headRef, @Nullable CommitRef3 currentRef, @NotNull MultiMap<Sha1Digest, CommitRef3> refIndex, @NotNull Map<CommitRef3, Sha1Digest> targets, @NotNull Map<CommitRef3, SignedCommit> metadata, @NotNull BranchUpstreamMap refGraph, @NotNull RemoteConfig symbols, @NotNull Repository4 filter) {
        if (refIndex == null) {
            GraphRefSnapshot.$$$reportNull$$$0(1);
        }
        if (targets == null) {
            GraphRefSnapshot.$$$reportNull$$$0(2);
        }
        if (metadata == null) {
            GraphRefSnapshot.$$$reportNull$$$0(3);
        }
        if (refGraph == null) {
            GraphRefSnapshot.$$$reportNull$$$0(4);
        }
        if (symbols == null) {
            GraphRefSnapshot.$$$reportNull$$$0(5);
        }
        if (filter == null) {
            GraphRefSnapshot.$$$reportNull$$$0(6);
        }
        this.baseRef = baseRef;
        this.headRef = headRef;
        this.currentRef = currentRef;
        this.refIndex = refIndex;
        this.targets = targets;
        this.metadata = metadata;
        this.refGraph = refGraph;
        this.symbols = symbols;
        this.filter = filter;
    }

    @Nullable
    public Sha1Digest getHeadRef() {
        return this.headRef;
    }

    @Nullable
    public Sha1Digest getBaseRef() {
        return this.baseRef;
    }

    @Nullable
    public CommitRef3 getCurrentRef() {
        return this.currentRef;
    }

    @NotNull
    public MultiMap<Sha1Digest, CommitRef3> getRefIndex() {
        // The field is rechecked on the way out. A null here throws IllegalStateException rather
        // than IllegalArgumentException.
        MultiMap<Sha1Digest, CommitRef3> multiMap = this.refIndex;
        if (multiMap == null) {
            GraphRefSnapshot.$$$reportNull$$$0(7);
        }
        return multiMap;
    }

    @NotNull
    public Map<CommitRef3, Sha1Digest> getTargets() {
        Map<CommitRef3, Sha1Digest> map = this.targets;
        if (map == null) {
            GraphRefSnapshot.$$$reportNull$$$0(8);
        }
        return map;
    }

    @NotNull
    public Map<CommitRef3, SignedCommit> getMetadata() {
        Map<CommitRef3, SignedCommit> map = this.metadata;
        if (map == null) {
            GraphRefSnapshot.$$$reportNull$$$0(9);
        }
        return map;
    }

    @NotNull
    public BranchUpstreamMap getRefGraph() {
        BranchUpstreamMap branchTracking2 = this.refGraph;
        if (branchTracking2 == null) {
            GraphRefSnapshot.$$$reportNull$$$0(10);
        }
        return branchTracking2;
    }

    @NotNull
    public RemoteConfig getSymbols() {
        RemoteConfig remoteConfig = this.symbols;
        if (remoteConfig == null) {
            GraphRefSnapshot.$$$reportNull$$$0(11);
        }
        return remoteConfig;
    }

    @NotNull
    public Repository4 getFilter() {
        Repository4 repository4 = this.filter;
        if (repository4 == null) {
            GraphRefSnapshot.$$$reportNull$$$0(12);
        }
        return repository4;
    }

    /**
     * This is the shared failure path for every null check. Codes 7 to 12 come from getter results
     * and give IllegalStateException with a message that takes no argument. Every other code comes
     * from a create or constructor parameter and gives IllegalArgumentException naming an argument
     * position.
     */
    private static void $$$reportNull$$$0(int n) {
        String string;
        switch (n) {
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                string = "@NotNull method must not return null";
                break;
            }
        }
        int length;
        switch (n) {
            default: {
                length = 1;
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                length = 0;
                break;
            }
        }
        Object[] arrobject = new Object[length];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 1: {
                arrobject[0] = "3";
                break;
            }
            case 2: {
                arrobject[0] = "4";
                break;
            }
            case 3: {
                arrobject[0] = "5";
                break;
            }
            case 4: {
                arrobject[0] = "6";
                break;
            }
            case 5: {
                arrobject[0] = "7";
                break;
            }
            case 6: {
                arrobject[0] = "8";
                break;
            }
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                break;
            }
        }
        String string2 = String.format(string, arrobject);
        RuntimeException exception;
        switch (n) {
            case 7: 
            case 8: 
            case 9: 
            case 10: 
            case 11: 
            case 12: {
                exception = new IllegalStateException(string2);
                break;
            }
            default: {
                exception = new IllegalArgumentException(string2);
            }
        }
        throw exception;
    }
}
