/*
 * Acts on the mode chosen in MergeRequestMergeDialog by registering one command under the given
 * label. SERVER builds an operation that accepts the merge request on the server with its head
 * commit and the extra message; CLOSE wraps a GitLabMergeRequestCreator carrying a fixed note in a
 * RunnerJob; LOCAL registers a PullRequestMergeAction for the repository's source.
 */
package norterex;

class MergeRequestModeCallback extends OptionHandler2 {
  final MergeRequestMergeDialog dialog;
  final ShellScope monitor;
  final OperationName label;

  final MergeMergeRequestAction action;

  MergeRequestModeCallback(MergeMergeRequestAction action, final MergeRequestMergeDialog dialog, final ShellScope monitor, final OperationName label) {
    this.action = action;
    this.dialog = dialog;
    this.monitor = monitor;
    this.label = label;
  }

  @Override
  protected void resetCache() {
    final MergeMode mode = dialog.getMode();

    if (mode == MergeMode.SERVER) {
      // Empty rather than null when no message was entered, because getCommitMessage converts
      // null.
      final String commitMessage = dialog.getCommitMessage();

      // action.context and action.options fill the operation's host and executor parameters.
      final GitLabLocalMergeOperation operation = new GitLabLocalMergeOperation(action.mergeRequest, action.session.getHeadCommit(), action.repository,
                                                                                commitMessage, action.settings, action.config, action.context, action.options,
                                                                                monitor);
      action.context.getCommandContext().registerCommand(operation, label);

    }

    else if (mode == MergeMode.CLOSE) {
      final GitLabMergeRequestCreator operation = new GitLabMergeRequestCreator(action.mergeRequest,
                                                                                "Thanks. This merge request has been integrated manually." ,
                                                                                action.config);
      // The job targets the repository id of the merge request's branch ref, read from its edge.
      action.context.getCommandContext().registerCommand(new RunnerJob(action.repository,
                                                       ((BitBucketInlineComment)action.mergeRequest.getEdge()).getBranchRef().getRepositoryId(),
                                                       operation, action.settings, monitor), label);
    }

    else {
      // Any mode other than SERVER and CLOSE must be LOCAL; the dialog sets no other value.
      Assertions.assertTrue(mode == MergeMode.LOCAL);
      final PullRequestMergeAction task = new PullRequestMergeAction(action.mergeRequest.getEdge(), action.repository.getSource(), GitLabTerms.GITLAB);
      action.context.getCommandContext().registerCommand(task, label);
    }
  }
}
