package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Debug action, off by default, that starts a command which never finishes by itself; it ends only
 * when it is cancelled.
 */
public class EndlessDebugCommandAction extends Action {
	@NotNull
	private final CommandContext context;

	public EndlessDebugCommandAction(@NotNull CommandContext context) {
		this.context = context;
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		context.registerCommand(new CommandHandler() {
			@NotNull
			@Override
			public Set getCommandNames() {
				return Collections.emptySet();
			}

			@Nullable
			@Override
			public EdtTask execute(@NotNull RepositoryClientFactory provider, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progress, @NotNull Flag cancellation) {
				while (!cancellation.isRaised()) {
					ThreadUtils.sleepSeconds(0.1);
				}
				return null;
			}
		}, new OperationName("Endless Command"));
	}
}
