/*
 * Base for commands over a non-empty collection of TaskContexts that may span several
 * repositories. execute groups each task's ref name under its repository location, visits the
 * locations in root-path order, and for each opens a RepositoryClient and calls executeForFiles
 * with that repository's names sorted hierarchically and a ClientChangeNotifier bound to the
 * location. The EdtTasks returned are combined into one result.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ListOperation implements CommandHandler {
	protected ListOperation(@NotNull Collection tasks) {
		// An empty collection fails this assertion.
		Assertions.assertTrue(tasks.size() >= 1);

		this.tasks = tasks;
	}

	@NotNull
	@Override
	public final Set getCommandNames() {
		Set names = new HashSet();
		for (Object task1 : tasks) {
			TaskContext task = (TaskContext) task1;
			// Names are repository root paths, so several tasks in one repository give one name.
			names.add(task.getLocation().getRootPath());
		}

		return names;
	}

	@Nullable
	protected abstract EdtTask executeForFiles(
			List files,
			RepositoryClient client,
			CommandOutputSink output,
			ChangeTracker changeTracker,
			ProgressSink monitor,
			Flag canceler) throws GitException;

	@Override
	public final EdtTask execute(
			@NotNull RepositoryClientFactory clientFactory,
			@NotNull CommandOutputSink context,
			@NotNull RepositoryChangeListener changeTracker,
			@NotNull ProgressSink monitor,
			@NotNull Flag canceler) throws GitException {
		// Need to collate files by repository root
		Map<RepoPaths, List> paths = new HashMap<>();
		for (Object task1 : tasks) {
			TaskContext task = (TaskContext) task1;
			paths.computeIfAbsent(task.getLocation(), key -> new ArrayList<>()).add(task.getRefName());
		}

		EdtTask result = null;
		// Sorting by root path makes the repository order repeatable, which HashMap key order is
		// not.
		List<RepoPaths> sortedKeys = CollectionUtils.sortedCopy(paths.keySet(), Comparator.comparing(RepoPaths::getRootPath));
		ProgressIterator progress = new ProgressIterator(sortedKeys, monitor);
		while (progress.hasNext()) {
			RepoPaths loc = (RepoPaths) progress.next();

			ClientChangeNotifier taskChangeTracker = new ClientChangeNotifier(this, changeTracker, loc);
			// try-with-resources closes each client even when executeForFiles throws; such an
			// exception skips the remaining repositories.
			try (RepositoryClient client = clientFactory.createClientEnvironment(loc)) {
				// result starts as null, so with repositories A and B it becomes
				// combine(combine(null, a), b).
				result = EdtTask.combine(result, executeForFiles(FsPathComparator.sortHierarchically(paths.get(loc)),
						client,
						context,
						taskChangeTracker,
						progress,
						canceler));
			}
		}

		return result;
	}

	private final Collection tasks;
}
