package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gathers the files of the index below a directory that the matcher accepts, off the UI thread,
 * and then offers them for removal.
 */
final class CollectRemovableFilesTask implements Job {
  final RemoveAction owner;
  final ChangeMatcher matcher;
  final TreeProvider directory;
  final RepositoryClientFactory clientFactory;

  CollectRemovableFilesTask(RemoveAction owner, ChangeMatcher matcher, TreeProvider directory, RepositoryClientFactory clientFactory) {
    this.owner = owner;
    this.matcher = matcher;
    this.directory = directory;
    this.clientFactory = clientFactory;
  }

  @Override
  @Nullable
  public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
    final RepositoryInfo repository = this.directory.getTreeRoot();
    final FsPath path = this.directory.getRefName();
    final List changes = new ArrayList();
    try (RepositoryClient client = this.clientFactory.createClientEnvironment(repository)) {
      final StatusScanner scanner = StatusScanner.create(client.openRepository());
      for (IndexStatusEntry entry : (Iterable<IndexStatusEntry>) scanner.getEntries()) {
        final IndexStatus indexStatus = entry.getIndexStatus().getType();
        // A file of the index exists in the working tree unless the scan says otherwise, so it
        // counts as unchanged there.
        if (entry.getPath().isUnderOrSame(path) && this.matcher.doesMatch(indexStatus, WorkTreeFileStatus.UNCHANGED, null)) {
          changes.add(new ChangeEntry(new ChangedEvent(repository, entry.getPath()), indexStatus, WorkTreeFileStatus.UNCHANGED, null, null, true));
        }
      }
    } catch (final GitException ex) {
      return scope -> ExceptionReporter.report(ex, false, scope);
    }
    final ChangeSet removable = ChangeSet.of(changes);
    return scope -> this.owner.removeFromRepository(removable);
  }
}
