package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks for the garbage collector options of a repository and then runs the garbage collector with
 * them.
 */
public final class GarbageCollectHandler extends RepositoryActionBase {

	/**
	 * The option to delete unused LFS objects is offered only when lfs is set.
	 */
	public static void openGarbageCollector(@NotNull RepositoryInfo repository, boolean lfs, @NotNull CommandContext commandContext, @NotNull ShellScope scope) {
		GarbageCollectPage page = new GarbageCollectPage(lfs, scope);
		page.show(new RunGarbageCollectorTask(page, commandContext, repository));
	}

	public GarbageCollectHandler(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
		super(context, options);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		return context.getRepositoryOrNull() != null;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		RepositoryInfo repository = context.getRepository();
		// RepositoryInfo keeps the flag read from the LFS directory under isShallow.
		openGarbageCollector(repository, repository.isShallow(), repositoryModel.getCommandContext(), repositoryModel.getShellScope());
	}
}
