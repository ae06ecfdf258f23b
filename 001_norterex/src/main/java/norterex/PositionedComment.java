/*
 * A HostingBranchNode for a comment matched to a changed line in a commit's diff; length() returns
 * the oldEnd value that CommentDiffHandler passed in.
 */
package norterex;

class PositionedComment extends HostingBranchNode {
  final int index;

  PositionedComment(CommentDiffHandler handler, GitHubCommentItem comment, String account, LinkCreator linkCreator, int index) {
    // The handler argument is not stored.
    this.index = index;
    super(comment, account, linkCreator);
  }

  @Override
  public int length() {
    return this.index;
  }
}
