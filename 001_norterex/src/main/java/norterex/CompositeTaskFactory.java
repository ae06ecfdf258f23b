/*
 * Runs several CommandHandlers as one. Their command names are merged into one set; on execute
 * each handler runs in array order with its own slice of the progress monitor, and the non-null
 * EdtTasks they return are replayed in that order by one returned task.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompositeTaskFactory implements CommandHandler {

	public CompositeTaskFactory(CommandHandler... tasks) {
		this.handlers = tasks;
	}

	@NotNull
	@Override
	public Set getCommandNames() {
		// A name offered by several handlers appears once.
		Set names = new HashSet();
		for (CommandHandler task : handlers) {
			names.addAll(task.getCommandNames());
		}
		
		return names;
	}

	@Override
	@Nullable
	public EdtTask execute(
			@NotNull RepositoryClientFactory clientFactory,
			@NotNull CommandOutputSink context,
			@NotNull RepositoryChangeListener changeTracker,
			@NotNull ProgressSink monitor,
			@NotNull Flag canceler) throws GitException {
		List<EdtTask> batchResults = new ArrayList<>();
		
		int progress=0;
		for (CommandHandler task : handlers) {
			// With three handlers, handler i gets sub-range i of 3; progress++ advances after each
			// call.
			EdtTask operation =
					task.execute(clientFactory,
							context,
							changeTracker,
							SubProgress.subRangeStarted(monitor, progress++, handlers.length),
							canceler);
			
			if (operation != null)
				batchResults.add(operation);
		}
		
		// A task is returned even when no handler produced one; it then does nothing. A handler's
		// exception ends execute before any task runs.
		return shellScope -> {
			for (EdtTask operation : batchResults) {
				operation.runInEdt(shellScope);
			}
		};
	}

	private final CommandHandler[] handlers;
}
