package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the staged changes below the selected path off the UI thread and then opens the commit
 * dialog for them.
 */
final class StagedCommitOperation implements Job {
	final CommitOperation3 owner;
	final TreeProvider filter;
	final ClientEnvironmentFactory2 clientFactory;
	final TreeProvider selection;
	@Nullable
	final String message;
	final ShellScope scope;

	StagedCommitOperation(CommitOperation3 owner, TreeProvider filter, ClientEnvironmentFactory2 clientFactory, TreeProvider selection, @Nullable String message, ShellScope scope) {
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
	static ChangeSet readStagedChanges(@NotNull ClientEnvironmentFactory2 clientFactory, @NotNull Repository3 repository, @NotNull FsPath path) throws GitException {
		final List changes = new ArrayList();
		try (RepositoryClient client = clientFactory.createClientEnvironment(repository)) {
			final StatusScanner scanner = StatusScanner.create(client.openRepository());
			for (IndexStatusEntry entry : (Iterable<IndexStatusEntry>) scanner.getEntries()) {
				final FileStatus2 indexStatus = entry.getIndexStatus().getType();
				// path.isUnderOrSame(p): p lies below path. The working tree state is not scanned; as with the removable files, a
				// file of the index counts as unchanged there (the commit dialog's state column asserts a known state).
				if (FileStatus2.isChanged(indexStatus) && path.isUnderOrSame(entry.getPath())) {
					changes.add(new ChangeEntry(new ChangedEvent(repository, entry.getPath()), indexStatus, FileStatus3.UNCHANGED, null, null, true));
				}
			}
		}
		return ChangeSet.of(changes);
	}

	@Override
	@Nullable
	public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
		final Repository3 repository = this.selection.getTreeRoot();
		final ChangeSet changes;
		try {
			changes = readStagedChanges(this.clientFactory, repository, this.filter.getRefName());
		} catch (final GitException ex) {
			return s -> ExceptionReporter.report(ex, false, s);
		}
		return s -> this.owner.commitWithState(repository, changes, ChangeSet.forStaging(changes), false, true, this.message, new CommitAmendState(), this.scope);
	}
}
