/*
 * Drops a stash from the log window. A resolved commit is wrapped in a one-element list and passed
 * to StashActions.confirmDrop with the repository, command context and scope. Otherwise
 * DropSelectedStashesAction handles the selection.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class LogStashDropAction extends CommitOperationAction {
	public LogStashDropAction(@NotNull LogWindowSelection selection, @NotNull ActionContext2 context, @NotNull ActionOptions settings) {
		super(new DropSelectedStashesAction(context, settings), selection, context);
	}

	@Override
	protected void runForCommit(
			@NotNull Sha1Digest param1,
			@NotNull String param2,
			@NotNull RepositoryInfo param3,
			@NotNull CommandContext param4,
			@NotNull ShellScope param5) {
		StashActions.confirmDrop(Collections.singletonList(param1), param3, param4, param5);
	}
}
