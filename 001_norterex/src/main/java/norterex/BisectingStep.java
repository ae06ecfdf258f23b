package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class BisectingStep implements RebaseTodoListener
{
  private final MarkSet marks;

  protected BisectingStep( final @NotNull MarkSet marks )
  {
    this.marks = marks;
  }

  @Override
  public void remapCommits( Map<Sha1Digest, CommitNode> remappedIds )
  {
  }

  @Override
  public Pair describeRebase( List<CommitNode> sublist )
  {
    for( CommitNode commit : sublist )
    {
      Sha1Digest commitId = commit.getCommitId();
      // Commits without an id are skipped and get no mark.
      if (commitId==null)
      {
        continue;
      }
      commit.setAttachment( marks.markOf( commitId ) );
    }
    return new Pair( "bisecting", false );
  }

  @Override
  public void attachMovedCommit( CommitNode commit )
  {
  }
}
