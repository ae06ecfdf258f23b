/*
 * Compares a file selected in a commit view with its working-tree copy by passing the selected
 * change, the injected diff service and date formats, and the executor's client factory and EDT
 * executor to CompareWithWorkingTreeAction.compareWorkingTree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompareFileWithWorkingTreeAction extends AbstractCommitAction {

	private final DiffService diffService;
	private final DateFormatProvider dateFormats;

	public CompareFileWithWorkingTreeAction(@NotNull RevisionViewModel navigator, @NotNull DiffService diffService, @NotNull DateFormatProvider dateFormats) {
		super(navigator);
		
		this.diffService = diffService;
		this.dateFormats = dateFormats;
	}
	
	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		// Not offered in the working-tree section itself, and only when the selected graph node is
		// a file.
		if(repoCtx.getMode() == ViewSection.wt)
			return false;
		
		BaseCommitNode node = repoCtx.getGraphOptions().getSelectedNode();
		return node != null && node.getKind() == EntryKind.FILE;
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		ChangeStatusInfo changeInfo = repoCtx.getGraphOptions().getSelectedChange();
		// If no change is selected by the time execute runs, nothing happens.
		if(changeInfo == null)
			return;

		RepositoryInfo repo = repoCtx.getRepository();
		ActionContext3 execCtx = ctx.getExecutor();
		
		CompareWithWorkingTreeAction.compareWorkingTree(
			changeInfo,
			repo,
			ctx.getWorkspace(),
			diffService,
			execCtx.getClientFactory(),
			dateFormats,
			execCtx.getEdtExecutor(),
			getErrorHandler());
	}

}
