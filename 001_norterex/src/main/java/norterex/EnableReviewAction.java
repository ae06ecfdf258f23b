/*
 * Repository operation that, when run, turns on sync in the ReviewNotesService it was built with
 * and returns no follow-up UI task. ReviewConfigurator registers it after the user confirms review
 * for a GitHub-connected repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EnableReviewAction extends SingleRepositoryOperation {
  final ReviewNotesService state;

  EnableReviewAction(ReviewConfigurator configurator, RepoPaths treeData, ReviewNotesService service) {
    super(treeData);
    this.state = service;
  }

  @Override
  @Nullable
  protected EdtTask runOnRepository(@NotNull TaskContext lid, @NotNull RepositoryClient clientEnvironment, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressNotifier, @NotNull Flag progressMonitor) throws GitException {
    this.state.setSyncEnabled(true);
    return null;
  }
}
