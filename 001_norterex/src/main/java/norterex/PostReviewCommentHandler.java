/*
 * Posts one review comment: when resetCache runs, it submits a ReviewPostTask built from the
 * stored reference, position, path and services to the owner's workspace command context, under
 * the name "Add Comment".
 */
package norterex;

class PostReviewCommentHandler extends OptionHandler2
{
  final ReviewCommentDialog commentSource;
  final Sha1Digest reference;
  final Integer position;
  final FsPath context;
  final RepoPaths service;
  final ShellScope monitor;
  final PullRequestReviewProvider owner;

  PostReviewCommentHandler(PullRequestReviewProvider owner,
                    ReviewCommentDialog commentSource,
                    Sha1Digest reference,
                    Integer position,
                    FsPath context,
                    RepoPaths service,
                    ShellScope monitor)
  {
    this.owner = owner;
    this.commentSource = commentSource;
    this.reference = reference;
    this.position = position;
    this.context = context;
    this.service = service;
    this.monitor = monitor;
  }

  @Override
  protected void resetCache()
  {
    // The text is read at call time, so edits made after the handler was built are included.
    final String text = commentSource.getText();
    final ReviewPostTask task = new ReviewPostTask(reference, position, context, text, service, monitor);
    owner.workspace.getCommandContext().submit(task, new OperationName("Add Comment"));
  }
}
