/*
 * Opens the conflict solver for one selected file: isStageable accepts a single entry whose key
 * ref is CONFLICTED and whose name ref is set, and execute submits a ConflictSolver for that
 * entry's repository and path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class OpenConflictSolverAction extends FileSelectionAction {

	private final PathConflictResolver conflictResolver;

	public OpenConflictSolverAction(PathConflictResolver conflictResolver, RevisionViewModel navigator) {
		super(navigator);
		this.conflictResolver = conflictResolver;
	}
	
	@Override
	protected boolean isStageable(@NotNull FileSet fs) {
		if(!fs.isSingle())
			return false;
		
		RevisionFileEntry entry = (RevisionFileEntry)fs.single();
		return entry != null && entry.getKeyRef() == IndexStatus.CONFLICTED && entry.getNameRef() != null;
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RevisionFileEntry entry = (RevisionFileEntry)repoCtx.getCommitOptions().single();
		// The single selection is read again here; if it is gone, nothing is submitted.
		if(entry == null)
			return;

		CommandContext wsCtx = ctx.getWorkspace();
		wsCtx.submit(new ConflictSolver(new ChangedEvent(entry.getRepository(), entry.getPath()), wsCtx, conflictResolver));
	}
}
