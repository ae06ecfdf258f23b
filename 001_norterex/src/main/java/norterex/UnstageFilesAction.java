package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gathers the staged files below the selected path that the filter accepts, off the UI thread, and
 * then unstages them.
 */
final class UnstageFilesAction implements Job {
	final RepositoryUnstageAction owner;
	final MatchingEntryFilter filter;
	final TreeProvider target;
	final RepositoryClientFactory clientFactory;
	final ActionContext3 context;

	UnstageFilesAction(RepositoryUnstageAction owner, MatchingEntryFilter filter, TreeProvider target, RepositoryClientFactory clientFactory, ActionContext3 context) {
		this.owner = owner;
		this.filter = filter;
		this.target = target;
		this.clientFactory = clientFactory;
		this.context = context;
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
		final RepositoryInfo repository = this.target.getTreeRoot();
		final FsPath path = this.target.getRefName();
		final List changes = new ArrayList();
		try (RepositoryClient client = this.clientFactory.createClientEnvironment(repository)) {
			final StatusScanner scanner = StatusScanner.create(client.openRepository());
			for (IndexStatusEntry entry : (Iterable<IndexStatusEntry>) scanner.getEntries()) {
				final IndexStatus indexStatus = entry.getIndexStatus().getType();
				if (entry.getPath().isUnderOrSame(path) && this.filter.doesMatch(indexStatus, null, null)) {
					changes.add(new ChangeEntry(new ChangedEvent(repository, entry.getPath()), indexStatus, null, null, null, true));
				}
			}
		} catch (final GitException ex) {
			return scope -> ExceptionReporter.report(ex, false, scope);
		}
		final SelectionInfo selection = ChangeSet.of(changes).toFileList();
		return scope -> this.owner.unstageSelection(selection, this.context);
	}
}
