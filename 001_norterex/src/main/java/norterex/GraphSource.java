/*
 * Read access to everything the Log graph works from: the loaded commit graph and its state, the
 * repository, refs and branches, stash data, Git-Flow settings and any tracking error. The remote,
 * base and head ids, the current branch, the Git-Flow settings and the error may be null;
 * GraphContext implements it.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GraphSource {

	@NotNull CommitGraph getGraph();

	boolean isLimitReached();

	boolean isUnloaded();

	@NotNull Set<Sha1Digest> getHiddenRefs();

	@NotNull FsPath getLogRoot();

	@NotNull List getBranches();

	@NotNull StashLookup getStashLookup();

	@NotNull RepoContext4 getRepoContext();

	@Nullable Sha1Digest getRemote();

	@Nullable Sha1Digest getBaseCommit();

	@Nullable Sha1Digest getHeadId();

	@Nullable CommitRef3 getCurrentBranch();

	@NotNull Map getTargets();

	@NotNull BranchUpstreamMap getRefGraph();

	@NotNull RepositoryInfo getRepository();

	@NotNull ReflogHeadCache getReflogHeadCache();

	@Nullable GitFlowConfig getExtras();

	@NotNull LogQueryContext getQueryContext();

	@Nullable BranchTracking getError();

	@NotNull GraphState getGraphState();

	@NotNull StashIndex getStashes();

	@NotNull RenameFollowMode getDetectionMode();
}
