package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What an action needs to run its work: the shell scope for dialogs, the UI-thread executor, the
 * command context that runs operations, the operation host, the client factory and the change
 * filter.
 */
public interface ActionContext3 {
	@NotNull
	ShellScope getShellScope();

	@NotNull
	EdtExecutor getEdtExecutor();

	@NotNull
	CommandContext getCommandContext();

	@NotNull
	OperationHost getOperationHost();

	@NotNull
	RepositoryClientFactory getClientFactory();

	@NotNull
	ChangeFilter2 getChangeFilter();
}
