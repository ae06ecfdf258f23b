/*
 * Menu action that starts merging a GitLab merge request. It holds everything the later steps
 * need; execute opens a MergeRequestMergeDialog and leaves the chosen mode to
 * MergeRequestModeCallback, which reads these fields back.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeMergeRequestAction extends Action {
  final MergeRequestSpec mergeRequest;
  final PullRequestRef session;
  final SourceSelection repository;
  final ActionContext2 context;
  final ActionOptions options;
  final ProviderRefreshRequester settings;
  final ServiceLocator config;

  public MergeMergeRequestAction(@NotNull final MergeRequestSpec mergeRequest, @NotNull final PullRequestRef session,
                                 @NotNull final SourceSelection repository,
                                 @NotNull final ActionContext2 context,
                                 @NotNull final ActionOptions options,
                                 @NotNull final ProviderRefreshRequester settings,
                                 @NotNull final ServiceLocator config) {
    this.mergeRequest = mergeRequest;
    this.session = session;
    this.repository = repository;
    this.context = context;
    this.options = options;
    this.settings = settings;
    this.config = config;

    setText(UiStrings.ellipsize("Merge"));
  }

  @Override
  protected void execute() {
    final OperationName label = new OperationName("Merge Merge Request");
    final ShellScope monitor = context.getShellScope();

    // The merge request's label goes in as the dialog's initial commit message, and context and
    // options serve as the dialog's view and commit environment.
    MergeRequestMergeDialog dialog = new MergeRequestMergeDialog(repository, ((BitBucketInlineComment)mergeRequest.getEdge()).getLabel(), context, options, monitor);
    // The outcome is handled by the callback, not here.
    dialog.show(new MergeRequestModeCallback(this, dialog, monitor, label));
  }
}
