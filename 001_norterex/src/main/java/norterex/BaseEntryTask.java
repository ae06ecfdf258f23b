package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stages a selected directory: git stages every change below it, so the directory itself is the
 * one path handed on.
 */
final class BaseEntryTask implements Job {
  final StageAction2 owner;
  final MatchingEntryFilter filter;
  final TreeProvider directory;
  final ClientEnvironmentFactory2 clientFactory;
  final ActionContext3 context;

  BaseEntryTask(StageAction2 owner, MatchingEntryFilter filter, TreeProvider directory, ClientEnvironmentFactory2 clientFactory, ActionContext3 context) {
    this.owner = owner;
    this.filter = filter;
    this.directory = directory;
    this.clientFactory = clientFactory;
    this.context = context;
  }

  @Override
  @Nullable
  public EdtTask run(@NotNull ProgressSink progress, @NotNull Flag flag) {
    final SelectionInfo selection = new SelectionInfo();
    selection.add(this.directory);
    return scope -> this.owner.stageFiles(selection, this.context);
  }
}
