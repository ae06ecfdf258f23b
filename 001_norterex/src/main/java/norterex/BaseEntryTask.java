package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stages a selected directory: the files below it whose status the filter accepts, found by a
 * status scan of the directory off the UI thread, are handed on.
 */
final class BaseEntryTask implements Job {
  final RepositoryStageAction owner;
  final MatchingEntryFilter filter;
  final TreeProvider directory;
  final RepositoryClientFactory clientFactory;
  final ActionContext3 context;

  BaseEntryTask(RepositoryStageAction owner, MatchingEntryFilter filter, TreeProvider directory, RepositoryClientFactory clientFactory, ActionContext3 context) {
    this.owner = owner;
    this.filter = filter;
    this.directory = directory;
    this.clientFactory = clientFactory;
    this.context = context;
  }

  @Override
  @Nullable
  public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
    final RepositoryInfo repository = this.directory.getTreeRoot();
    final SelectionInfo selection = new SelectionInfo();
    try (RepositoryClient client = this.clientFactory.createClientEnvironment(repository)) {
      final StatusScanner2 scanner = StatusScanner2.create(ScanResult.of(this.directory.getRefName(), ChangeType.INFINITY), client.getWorkTree());
      scanner.scanAndGetState(scanner.getInitializedRanges(), new CancelAwareListener(flag) {
        @Override
        public void onEntryStatus(@NotNull DetailedStatus status) {
          // An untracked file has no index status; ignored files stay out, as git stages a directory.
          final IndexNode index = status.getIndexStatus();
          final WorkTreeFileStatus workTree = status.getWorkingTreeStatus().getType();
          if (workTree != WorkTreeFileStatus.IGNORED && filter.doesMatch(index != null ? index.getType() : null, workTree, null)) {
            selection.add(new ChangedEvent(repository, status.getPath()));
          }
        }
      });
    } catch (final GitException ex) {
      return scope -> ExceptionReporter.report(ex, false, scope);
    }
    return scope -> this.owner.stageFiles(selection, this.context);
  }
}
