/*
 * Holds the repository, providers and window that a fetch needs, and runs fetches on a
 * SerialTaskQueue over the given executor. fetch cancels the task it last submitted, if any,
 * before submitting a new IssueFetchTask. That task reads the package-visible fields directly.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IssueLoader {
	static final Logger2 LOG = Log.getLogger("norterex.github.loader");
	@NotNull
	final GitHubRepository issue;
	@NotNull
	final RepositoryInfo task;
	@NotNull
	final ServiceLocator project;
	@NotNull
	final UsageStats progress;
	@NotNull
	final ShellScope window;
	@NotNull
	private final SerialTaskQueue taskQueue;
	/**
	 * The last submitted task, kept so the next fetch can cancel it. It is null before the first
	 * fetch.
	 */
	@Nullable
	private StoppableTask currentTask;

	public IssueLoader(@NotNull GitHubRepository repo, @NotNull RepositoryInfo repository, @NotNull ServiceLocator locator, @NotNull UsageStats usage, @NotNull Executor executor, @NotNull ShellScope scope) {
		if (repo == null) {
			failNotNull(0);
		}

		if (repository == null) {
			failNotNull(1);
		}

		if (locator == null) {
			failNotNull(2);
		}

		if (usage == null) {
			failNotNull(3);
		}

		if (executor == null) {
			failNotNull(4);
		}

		if (scope == null) {
			failNotNull(5);
		}

		this.issue = repo;
		this.task = repository;
		this.project = locator;
		this.progress = usage;
		this.window = scope;
		this.taskQueue = new SerialTaskQueue(executor);
	}

	public void fetch(Consumer consumer) {
		if (this.currentTask != null) {
			this.taskQueue.cancel(this.currentTask);
		}

		this.currentTask = new IssueFetchTask(this, consumer);
		this.taskQueue.submit(this.currentTask);
	}

	private static void failNotNull(int index) {
		Object[] arguments = new Object[1];
		switch(index) {
		case 1:
			arguments[0] = "1";
			break;
		case 2:
			arguments[0] = "2";
			break;
		case 3:
			arguments[0] = "3";
			break;
		case 4:
			arguments[0] = "4";
			break;
		case 5:
			arguments[0] = "5";
			break;
		default:
			arguments[0] = "0";
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
		throw new IllegalArgumentException(message);
	}
}
