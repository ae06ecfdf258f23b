/*
 * A HostingBranchNode for a comment whose anchor line was not found in the commit's diff; length()
 * always returns 0.
 */
package norterex;

class UnpositionedComment extends HostingBranchNode {
  UnpositionedComment(GitHubDataCache cache, GitHubCommentItem comment, String account, LinkCreator linkCreator) {
    super(comment, account, linkCreator);
  }

  @Override
  public int length() {
    return 0;
  }
}
