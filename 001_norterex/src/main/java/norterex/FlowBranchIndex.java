/*
 * Builds an index of the main flow branches found in a repository and pairs each local branch with
 * the remote branch of the same name. build first calls collectBranches to pick the refs that
 * GitFlowBranches counts as main. It then groups the ones that also appear in the snapshot's item
 * map by their name without remote, and each group becomes one CommitRelation. The collected set
 * backs isKnownBranch and the pairs are read through getPairs; neither changes after construction.
 */
package norterex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FlowBranchIndex {
    @NotNull
    private final Set<CommitRelation> pairs;
    @NotNull
    private final Set<CommitRef3> allBranches;

    @NotNull
    public static FlowBranchIndex build(@NotNull RefSnapshot refSnapshot, @NotNull RepoContext4 repoContext, @NotNull GitFlowBranches gitFlowBranches) {
        // Keyed by the name without remote, so a local develop and origin/develop land in the same
        // group.
        MultiMap<String, CommitRef3> multiMap = MultiMap.newDefaultMultimap();
        HashSet<CommitRelation> hashSet = new HashSet<CommitRelation>();
        Set<CommitRef3> set = FlowBranchIndex.collectBranches(repoContext, gitFlowBranches, refSnapshot.getLatestCommit());
        Map<CommitRef3, ReferenceItem> itemMap = refSnapshot.getItemMap();
        for (CommitRef3 commitRef3 : itemMap.keySet()) {
            // Refs outside the collected set are skipped, so a main branch that is collected but
            // missing from the item map never gets a pair.
            if (!set.contains(commitRef3)) continue;
            String string = commitRef3.getNameWithoutRemote();
            multiMap.put(string, commitRef3);
        }
        // a name is shared by at most a local branch and its remote counterpart
        for (String basename : multiMap.keys()) {
            Set<CommitRef3> set2 = multiMap.get(basename);
            int n = set2.size();
            Assertions.assertTrue(n >= 1 && n <= 2);
            CommitRelation commitRelation;
            if (set2.size() == 1) {
                // A lone ref becomes a relation with only its first argument set.
                commitRelation = new CommitRelation(set2.iterator().next(), null, null);
            } else {
                Iterator<CommitRef3> iterator = set2.iterator();
                CommitRef3 first = iterator.next();
                CommitRef3 second = iterator.next();
                Assertions.assertTrue(first.getNameWithoutRemote().equals(second.getNameWithoutRemote()));
                Assertions.assertTrue(first.isBranch() != second.isBranch());
                Assertions.assertTrue(first.hasRemote() != second.hasRemote());
                // The ref for which isBranch holds is taken as the local one. The other, which the
                // asserts require to carry the remote, is passed as both the first and the third
                // argument.
                CommitRef3 localBranch = first.isBranch() ? first : second;
                CommitRef3 remoteBranch = first.isBranch() ? second : first;
                commitRelation = new CommitRelation(remoteBranch, localBranch, remoteBranch);
            }
            hashSet.add(commitRelation);
        }
        return new FlowBranchIndex(hashSet, set);
    }

    private FlowBranchIndex(@NotNull Set<CommitRelation> pairs, @NotNull Set<CommitRef3> allBranches) {
        this.pairs = Set.copyOf(pairs);
        this.allBranches = allBranches;
    }

    @NotNull
    public Set<CommitRelation> getPairs() {
        return this.pairs;
    }

    public boolean isKnownBranch(CommitRef3 commitRef3) {
        return this.allBranches.contains(commitRef3);
    }

    private static Set<CommitRef3> collectBranches(@NotNull RepoContext4 repoContext, @NotNull GitFlowBranches gitFlowBranches, @Nullable RefName refName) {
        HashSet<CommitRef3> hashSet = new HashSet<CommitRef3>();
        HashMap<String, CommitRef3> localBranches = new HashMap<String, CommitRef3>();
        for (CommitRef3 commitRef3 : repoContext.getRefs()) {
            if (!commitRef3.isBranch() || !gitFlowBranches.isMainBranch(commitRef3)) continue;
            hashSet.add(commitRef3);
            // The assert requires each main branch name to occur once among local branches, so the
            // lookup below finds at most one local branch per name.
            Assertions.assertTrue(localBranches.put(commitRef3.getNameWithoutRemote(), commitRef3) == null);
        }
        // a remote branch counts if the local branch of the same name resolves to it,
        // or if there is no such local branch and it belongs to the given remote
        for (CommitRef3 remoteRef : repoContext.getRefs()) {
            if (!remoteRef.hasRemote() || !gitFlowBranches.isMainBranch(remoteRef)) continue;
            CommitRef3 localBranch = localBranches.get(remoteRef.getNameWithoutRemote());
            // A local branch whose resolveRef gives null counts as missing, so the remote test
            // decides. Example: a local develop resolving to origin/develop keeps origin/develop
            // but skips upstream/develop, since the resolved ref is non-null and differs.
            CommitRef3 resolved = localBranch != null ? repoContext.resolveRef(localBranch) : null;
            if (!Objects.equals(resolved, remoteRef) && (resolved != null || !Objects.equals(remoteRef.getRemote(), refName))) continue;
            hashSet.add(remoteRef);
        }
        return hashSet;
    }
}
