/*
 * Receives patch callbacks while a commit's diff is parsed and adds a PositionedComment to the
 * snapshot for each comment anchored at a changed line. Common lines are ignored. Comments are
 * looked up by commit, file and oldStart. Because that lookup removes them from the CommentMap,
 * whatever is left after parsing is the set of unmatched comments.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

class CommentDiffHandler implements PatchListener {
  final CommentMap comments;
  final Sha1Digest commit;
  final PullRequestSnapshot result;
  final Map repositoryToAccount;
  final LinkCreator context;

  /**
   * The cache argument is not stored; the other arguments are kept as fields.
   */
  CommentDiffHandler(GitHubDataCache cache, CommentMap comments, Sha1Digest commit, PullRequestSnapshot result, Map repositoryToAccount, LinkCreator context) {
    this.comments = comments;
    this.commit = commit;
    this.result = result;
    this.repositoryToAccount = repositoryToAccount;
    this.context = context;
  }

  @Override
  public void onCommonLines(FsPath file, int oldStart, int newStart, int lineCount, int headerSize) {
  }

  @Override
  public void onChangedLine(FsPath file, int oldStart, int lineCount, int oldEnd, String line, PatchLineSide side) {
    // Iterates over a copy of the comments found at oldStart.
    Iterator iterator = (new HashSet(this.comments.getCommentsAt(this.commit, file, oldStart))).iterator();

    while(iterator.hasNext()) {
      GitHubCommentItem comment = (GitHubCommentItem)iterator.next();
      // The comment's account comes from its remote and must be present; oldEnd becomes the
      // position that the PositionedComment reports.
      this.result.add(this.commit, file, new PositionedComment(this, comment, Assertions.requireNotNull((String)this.repositoryToAccount.get(comment.getRemote())), this.context, oldEnd));
    }

  }
}
