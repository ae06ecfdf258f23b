/*
 * Builds a set multimap from each remote branch link's old ref to the link's target, read once
 * from the remote config in load; links without an old ref are skipped. setRef deletes a ref and,
 * for branches, removes its git-flow configuration. For a ref with a remote it also clears
 * tracking on every ref mapped to it and removes each remote's fetch refspec whose source is that
 * ref.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RepositoryRefs {
    private final MultiMap refMap;
    private final BranchDeleteCommand refStorage;
    private final RemoteConfig refList;
    private final RepositoryClient repo;

    public static RepositoryRefs load(RepositoryClient repo) throws SourceException, RepositoryException, GitStateException {
        // A set multimap collapses duplicate targets for the same old ref.
        MultiMap refs = MultiMap.newSetMultimap();
        RemoteConfig refList = RemoteConfig.load(repo.openRepository());
        Iterator iterator = refList.getRemotes().iterator();

        while (iterator.hasNext()) {
            Remote remote = (Remote) iterator.next();
            Iterator linkIterator = refList.getBranchesOf(remote).iterator();

            while (linkIterator.hasNext()) {
                RefLink link = (RefLink) linkIterator.next();
                CommitRef3 from = link.getOldRef();
                if (from != null) {
                    refs.put(from, link.getTarget());
                }
            }
        }

        // The map and the config are captured here, so setRef works from the state at load time,
        // not from later changes.
        return new RepositoryRefs(refs, repo.createBranchDeleteCommand(), refList, repo);
    }

    private RepositoryRefs(@NotNull MultiMap refs, @NotNull BranchDeleteCommand refStorage, @NotNull RemoteConfig refList, @NotNull RepositoryClient repo) {
        this.refMap = refs;
        this.refStorage = refStorage;
        this.refList = refList;
        this.repo = repo;
    }

    public void setRef(@NotNull CommitRef3 ref, @NotNull OutputListener output) throws GitException {
        // The ref is deleted first; the config cleanup below runs only if this call does not
        // throw.
        this.refStorage.delete(ref, output);
        if (ref.isBranch()) {
            GitFlowConfig.removeBranch(ref, this.repo.openRepository());
        }

        if (ref.hasRemote()) {
            // Drop tracking from local branches that followed this ref.
            for (CommitRef3 localRef : (Set<CommitRef3>) this.refMap.get(ref)) {
                RemoteConfig.configureTracking(localRef, null, OutputListener.SILENT, this.repo);
            }

            // Remove fetch refspecs that point at this ref.
            for (Remote remote : this.refList.getRemotes()) {
                for (RefSpecMapping refSpec : (List<RefSpecMapping>) remote.getFetchRefspecs()) {
                    if (ref.equals(refSpec.getSourceRef())) {
                        // The matching refspec is passed in the second list and the first list is
                        // empty. The repository is opened again for each match.
                        FetchRefSpecs.updateRemoteFetch(this.repo.openRepository(), remote, Collections.emptyList(), Collections.singletonList(refSpec));
                    }
                }
            }
        }
    }
}
