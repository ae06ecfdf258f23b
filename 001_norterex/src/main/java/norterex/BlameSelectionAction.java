/*
 * Opens a blame view for the current selection. canRun enables it for exactly one selected
 * working-tree file or for a selected graph node. execute builds the navigation target, the start
 * line and an optional source commit, then hands them to BlameOpener with the action's error
 * handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameSelectionAction extends AbstractCommitAction {
	private final BlameHost handler;

	public BlameSelectionAction(BlameHost handler, RevisionViewModel context) {
		super(context);
		this.handler = handler;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext selection, @NotNull ActionContext view) {
		// In the working-tree mode exactly one selected file is required; in any other mode a
		// selected graph node is enough.
		return selection.getMode() == ViewSection.wt ? selection.getCommitOptions().isSingle() : selection.getGraphOptions().getSelectedNode() != null;
	}

	@Override
	protected void execute(@NotNull RepoContext selection, @NotNull ActionContext view) {
		TaskContext nav;
		Sha1Digest src;
		Integer line;
		if (selection.getMode() == ViewSection.wt) {
			nav = Assertions.requireNotNull(selection.getCommitOptions().single()).getTarget();
			src = null;
			line = view.getRepository().getCommitDetailsIndex(nav);
		}
		else {
			// The pair's first item is the file path and its second is the commit to blame from;
			// the working-tree branch passes no commit.
			NullablePair navFile = SubmoduleNode.toLinkTarget(Assertions.requireNotNull(selection.getGraphOptions().getSelectedChange()));
			FsPath file = (FsPath)navFile.first;
			nav = new ChangedEvent(selection.getRepository(), file);
			src = (Sha1Digest)navFile.second;
			line = view.getRepository().getReflogIndex(nav);
		}

		BlameOpener.blame(nav, line, src, this.handler, this.getErrorHandler());
	}

	@Override
	protected boolean isStateAllowed(@Nullable ValidityStatus state) {
		// Adds BARE to the states the base check already accepts.
		return super.isStateAllowed(state) || state == ValidityStatus.BARE;
	}
}
