package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the local changes below the selected path off the UI thread and then opens the commit
 * dialog for them, the staged ones preselected.
 */
final class StagedCommitOperation implements Job {
	final WorkTreeCommitAction owner;
	final TreeProvider filter;
	final RepositoryClientFactory clientFactory;
	final TreeProvider selection;
	@Nullable
	final String message;
	final ShellScope scope;

	StagedCommitOperation(WorkTreeCommitAction owner, TreeProvider filter, RepositoryClientFactory clientFactory, TreeProvider selection, @Nullable String message, ShellScope scope) {
		this.owner = owner;
		this.filter = filter;
		this.clientFactory = clientFactory;
		this.selection = selection;
		this.message = message;
		this.scope = scope;
	}

	/**
	 * The changes staged in the index of the repository, for the files below path.
	 */
	@NotNull
	static ChangeSet readStagedChanges(@NotNull RepositoryClientFactory clientFactory, @NotNull RepositoryInfo repository, @NotNull FsPath path) throws GitException {
		final List changes = new ArrayList();
		try (RepositoryClient client = clientFactory.createClientEnvironment(repository)) {
			final StatusScanner scanner = StatusScanner.create(client.openRepository());
			for (IndexStatusEntry entry : (Iterable<IndexStatusEntry>) scanner.getEntries()) {
				final IndexStatus indexStatus = entry.getIndexStatus().getType();
				// path.isUnderOrSame(p): p lies below path. The working tree state is not scanned; as with the removable files, a
				// file of the index counts as unchanged there (the commit dialog's state column asserts a known state).
				if (IndexStatus.isChanged(indexStatus) && path.isUnderOrSame(entry.getPath())) {
					changes.add(new ChangeEntry(new ChangedEvent(repository, entry.getPath()), indexStatus, WorkTreeFileStatus.UNCHANGED, null, null, true));
				}
			}
		}
		return ChangeSet.of(changes);
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
		final RepositoryInfo repository = this.selection.getTreeRoot();
		// The local changes below the path, staged or not; the staged ones are the preselection.
		final List changes = new ArrayList();
		try (RepositoryClient client = this.clientFactory.createClientEnvironment(repository)) {
			final StatusScanner2 scanner = StatusScanner2.create(ScanResult.of(this.filter.getRefName(), ChangeType.INFINITY), client.getWorkTree());
			scanner.scanAndGetState(scanner.getInitializedRanges(), new CancelAwareListener(flag) {
				@Override
				public void onEntryStatus(@NotNull DetailedStatus status) {
					final IndexStatus indexStatus = status.getIndexStatus() != null ? status.getIndexStatus().getType() : null;
					final WorkTreeFileStatus workTree = status.getWorkingTreeStatus().getType();
					if (IndexStatus.isChanged(indexStatus) || workTree != WorkTreeFileStatus.IGNORED && !WorkTreeFileStatus.isUnchangedState(workTree)) {
						changes.add(new ChangeEntry(new ChangedEvent(repository, status.getPath()), indexStatus, workTree, null, null, true));
					}
				}
			});
		} catch (final GitException ex) {
			return s -> ExceptionReporter.report(ex, false, s);
		}
		final ChangeSet local = ChangeSet.of(changes);
		return s -> this.owner.commitWithState(repository, local, ChangeSet.forStaging(local), true, true, this.message, new CommitAmendState(), this.scope);
	}
}
