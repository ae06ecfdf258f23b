/*
 * Debug action that writes the open repositories and open packs to the log.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LogOpenRepositoriesAction extends Action {
	private final RepositoryTreeFactory target;

	public LogOpenRepositoriesAction(@NotNull final RepositoryTreeFactory opener) {
		super();
		this.target = opener;
		this.setText("Log Open Repositories");
	}

	/**
	 * The cast relies on isEnabled, which enables the action only when the target is a
	 * RepositoryPool. The pool logs its own state before the repository and pack dumps.
	 */
	@Override
	protected void execute() {
		((RepositoryPool) this.target).logOpenRepositories();
		Log.getLogger("norterex.repositoryPool").info("Open Repositories:");
		GitRepository.dumpOpenRepositories();
		Log.getLogger("norterex.repositoryPool").info("Open Packs:");
		GitRepository.dumpOpenPacks();
	}

	@Override
	protected boolean isEnabled() {
		return super.isEnabled() && this.target instanceof RepositoryPool;
	}
}
