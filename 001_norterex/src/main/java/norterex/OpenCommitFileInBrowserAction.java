/*
 * Opens the selected file of a pushed commit in a web browser. canRun needs a committable
 * repository, a selected graph node and a pushed first commit, but isEnabledFor checks only
 * committability, so the action can appear enabled yet refuse to run.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenCommitFileInBrowserAction extends RefTypeAction {

	public OpenCommitFileInBrowserAction(RevisionViewModel cmds) {
		super(cmds);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		if (!RepoContext.isCommittable(state)) {
			return false;
		}
		CommitNode commit = state.getTreeOptions().firstCommit();
		return state.getGraphOptions().getSelectedNode() != null
				&& commit != null
				&& commit.getKind() == PushState.pushed;
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext state, @Nullable ActionContext provider) {
		return RepoContext.isCommittable(state);
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		CommitNode commit = Assertions.requireNotNull(state.getTreeOptions().firstCommit());
		BaseCommitNode node = Assertions.requireNotNull(state.getGraphOptions().getSelectedNode());
		Assertions.assertTrue(Objects.equals(getTipId(node), commit.getId()));

		Sha1Digest nodeTip = getTipId(node);
		List<BranchRow> rows = NullableValue.mapOr(commit, CommitNode::getBranchRows, List.of());
		// Picks a remote symbolic branch row: the first one found, unless a row with the head flag
		// turns up, which replaces it. With rows A and B where only B is flagged, B wins; with
		// neither flagged, A wins.
		CommitRef3 branch = null;
		for (BranchRow row : rows) {
			if (row.isRemote() && row.isSymbolic()) {
				if (row.isHeadFlag() || branch == null) {
					branch = row.getRef();
				}
			}
		}
		// If no row matches, the URL points at the raw tip digest.
		DisplayNamedRef ref = branch != null
				? branch
				: new DigestLabel(nodeTip);
		String browseUrl = state.getRepoInfo()
				.getSummary()
				.refFor(ref, node.getPath())
				.toString();
		BrowserLauncher.open(browseUrl);
	}

	private static Sha1Digest getTipId(BaseCommitNode node) {
		return ((CommitHolder) node.getInfo().getFirst()).getCommitId();
	}
}
