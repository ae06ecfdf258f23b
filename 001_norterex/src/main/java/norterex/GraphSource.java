package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of everything the Log graph is built from; methods marked not null must never
 * return null.
 */
public interface GraphSource {

	@NotNull CommitGraph getStatus();

	boolean isLoading();

	boolean hasNodeCache();

	@NotNull Set getHiddenRefs();

	@NotNull FsPath getRepo();

	@NotNull List getBranches();

	@NotNull CommitLookup2 getSelection();

	@NotNull RepoContext4 getSettings();

	@Nullable Sha1Digest getRemote();

	@Nullable Sha1Digest getHead();

	@Nullable Sha1Digest getUpstream();

	@Nullable CommitRef3 getTip();

	@NotNull Map getRefMap();

	@NotNull BranchTracking2 getCommitFilter();

	@NotNull Repository3 getRootTree();

	@NotNull ReflogHeadCache getRefTable();

	@Nullable GitFlowConfig getExtras();

	@NotNull LogQueryContext getLabels();

	@Nullable BranchTracking getError();

	@NotNull GraphState getGraphState();

	@NotNull RenameDetectionMode2 getLayout();
}
