/*
 * Offers the conflict solver action for the current selection. When run, it gives the first
 * selected entry's annotation, wrapped in a new ConflictSolver, to the repository's command
 * context.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictSolverHandler extends RepositoryActionBase {
	private final PathConflictResolver solverFactory;

	public ConflictSolverHandler(PathConflictResolver solverFactory, ActionContext2 actionContext, ActionOptions options) {
		super(actionContext, options);
		this.solverFactory = solverFactory;
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		EntryCollection selection = context.getSelectedEntries();
		if (selection.isEmpty()) {
			return false;
		}
		IndexStatus status = selection.getFirstKey();
		return selection.getFirstValue() != null && status == IndexStatus.CONFLICTED;
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
		// Unavailable while the repository is processing a command.
		return !context.isProcessingCommand();
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		TaskContext fileEntry = context.getSelectedEntries().getFirstAnnotation();
		// A first entry without an annotation leaves nothing to solve, so nothing is queued.
		if (fileEntry == null) {
			return;
		}
		ConflictSolverHandler.enqueueSolver(fileEntry, this.repositoryModel.getCommandContext(), solverFactory);
	}

	private static void enqueueSolver(TaskContext fileEntry, CommandContext taskQueue, PathConflictResolver solverFactory) {
		taskQueue.setStatusSource(new ConflictSolver(fileEntry, taskQueue, solverFactory));
	}
}
