/*
 * Runs one command against a set of repositories. It opens a client for each repository and calls
 * runOnRepository with a task context rooted at that repository. The UI tasks and errors from each
 * repository are collected and then combined into one result. When continueOnError is false, the
 * first Git error ends the loop and is thrown.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MultiRepositoryOperation implements CommandHandler {
	private final Set repositories;
	private final boolean continueOnError;

	protected MultiRepositoryOperation(@NotNull Set repositories, boolean continueOnError) {
		this.continueOnError = continueOnError;
		// The set is copied, so later changes to the caller's set do not change which repositories
		// run.
		this.repositories = new HashSet(repositories);
	}

	@Override
	@NotNull
	public final Set getCommandNames() {
		Set result = PathPatterns.toRootPaths(this.repositories);

		return result;
	}

	@Override
	@Nullable
	public final EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink monitor, @NotNull Flag cancel) throws GitException {
		List runs = new ArrayList();
		List errors = new ArrayList();
		// This progress iterator also serves as the progress sink passed to runOnRepository.
		ProgressIterator it = new ProgressIterator(this.repositories, monitor);

		while (it.hasNext()) {
			RepoPaths name = (RepoPaths) it.next();
			try (RepositoryClient client = factory.createClientEnvironment(name)) {
				EdtTask result = this.runOnRepository(new ChangedEvent(name, FsPath.ROOT), client, output, listener, it, cancel);
				if (result != null) {
					runs.add(result);
				}
			}
			catch (Cancellation e) {
				// Cancellation is rethrown, so it aborts the whole loop whatever continueOnError
				// says.
				throw e;
			}
			catch (GitException e) {
				if (!this.continueOnError) {
					throw e;
				}

				errors.add(e);
			}
		}

		// With exactly one repository the outcome passes straight through: its error is thrown,
		// its task is returned, or null if it produced none.
		if (this.repositories.size() == 1) {
			if (errors.size() == 1) {
				throw (GitException)errors.getFirst();
			}
			else if (runs.size() == 1) {
				return (EdtTask)runs.getFirst();
			}
			else {
				return null;
			}
		}
		else {
			// With zero or several repositories, errors are deferred into the returned task. One
			// error is shown as is, two or more are replaced by a single generic message, and then
			// every collected task runs in order.
			return (context) -> {
				if (errors.size() == 1) {
					CommandErrors.showErrorLater((GitException)errors.getFirst(), false, context);
				}
				else if (errors.size() > 1) {
					CommandErrors.showErrorLater(new GitException("Operation failed for at least one repository.", "Check the Output-view for details."), false, context);
				}

				for (EdtTask run : (List<EdtTask>) runs) {
					run.runInEdt(context);
				}

			};
		}
	}

	@Nullable
	protected abstract EdtTask runOnRepository(@NotNull TaskContext context, @NotNull RepositoryClient client, @NotNull CommandOutputSink casout, @NotNull RepositoryChangeListener changePort, @NotNull ProgressSink monitor, @NotNull Flag cancel) throws GitException;
}
