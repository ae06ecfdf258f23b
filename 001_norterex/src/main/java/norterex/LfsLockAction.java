/*
 * Lock or unlock action, by its unlock flag, for the single selected LFS file. isAvailableFor
 * shows it when the entry has a lock state other than none. isEnabledFor further requires the
 * repository to pass isShallow and hasBranch, and canUnlock to match the flag to whether a lock is
 * present. runFor starts an LfsLockWorker for the first selected entry's path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LfsLockAction extends RepositoryActionBase {
	private final boolean unlock;

	public static boolean canUnlock( @Nullable DetailedEntry entry, boolean unlock ) {
		if ( entry != null && LfsLockCache.isEnabled() ) {
			LockOutcome outcome = entry.getLockOutcome();
			if ( outcome.getState() == FailureHandling.none ) {
				return false;
			} else {
				// Unlock is enabled only when a lock is present and lock only when none is; for
				// example unlock=true with a lock gives true != false, which is true.
				return unlock != ( outcome.getLock() == null );
			}
		} else {
			return false;
		}
	}

	public static boolean isLocked( @Nullable RepositoryInfo repository, @Nullable DetailedEntry entry ) {
		if ( repository != null && repository.isShallow() && LfsLockCache.isEnabled() ) {
			if ( entry == null ) {
				return false;
			} else {
				return entry.getLockOutcome().getState() != FailureHandling.none;
			}
		} else {
			return false;
		}
	}

	public static void setLock( @NotNull RepositoryInfo repository, @NotNull FsPath path, boolean unlock,
							   @NotNull ActionContext3 context ) {
		context.getCommandContext().run( new LfsLockWorker( repository, unlock, path, repository ),
										new OperationName( "LFS " + ( unlock ? "Unlock" : "Lock" ) ) );
	}

	public LfsLockAction( ActionContext2 context, ActionOptions options, boolean unlock ) {
		super( context, options );
		this.unlock = unlock;
	}

	@Override
	public boolean isEnabledFor( @NotNull RepositoryActionContext repositoryContext ) {
		RepositoryInfo repository = repositoryContext.getRepository();
		// canUnlock returns false when the single selected entry is null.
		return repository != null && repository.isShallow() && hasBranch( repository ) ? canUnlock( repositoryContext.getSelectedEntries().single(),
																							this.unlock ) : false;
	}

	@Override
	public boolean isAvailableFor( @NotNull RepositoryActionContext repositoryContext ) {
		return isLocked( repositoryContext.getRepository(), repositoryContext.getSelectedEntries().single() );
	}

	@Override
	public void runFor( @NotNull RepositoryActionContext repositoryContext ) {
		RepositoryInfo repository = repositoryContext.getRepository();
		if ( repository != null ) {
			setLock( repository,  Assertions.requireNotNull( repositoryContext.getSelectedEntries().getFirstAnnotation() ) .getRefName(),
					 this.unlock, this.repositoryModel );
		}
	}
}
