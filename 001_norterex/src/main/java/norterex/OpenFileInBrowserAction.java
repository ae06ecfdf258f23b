/*
 * Opens the selected working-tree file in a web browser at the current HEAD ref. It needs a
 * committable repository, a HEAD, and a selected item that RemoveAction also counts as removable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenFileInBrowserAction extends EditAction {

	public OpenFileInBrowserAction(RevisionViewModel cmds) {
		super(cmds);
	}

	@Override
	protected boolean isStageable(@NotNull FileSet fileSet) {
		return fileSet.getSelectedItem() != null
				&& RemoveAction.isRemovable(fileSet);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext state, @NotNull ActionContext detail) {
		if (!RepoContext.isCommittable(state)) {
			return false;
		}
		// Without a HEAD there is no ref to build the URL from; the requireNotNull on getHead in
		// execute depends on this check.
		if (state.getRepository().getHead() == null) {
			return false;
		}
		return super.canRun(state, detail);
	}

	@Override
	protected boolean isEnabledFor(@NotNull RepoContext state, @Nullable ActionContext provider) {
		return RepoContext.isCommittable(state);
	}

	@Override
	protected void execute(@NotNull RepoContext state, @NotNull ActionContext detail) {
		StatusEntry entry = Assertions.requireNotNull(
				state.getCommitOptions().getSelectedItem()
		);
		DisplayNamedRef ref = Assertions.requireNotNull(
				state.getRepository().getHead()
		);
		String browseUrl = state.getRepoInfo()
				.getSummary()
				.refFor(ref, entry.getPath())
				.toString();
		BrowserLauncher.open(browseUrl);
	}
}
