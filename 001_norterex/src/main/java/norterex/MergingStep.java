package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergingStep implements RebaseTodoListener
{
  private final List ids;
  private List matches;

  protected MergingStep( final @NotNull List ids )
  {
    this.ids = ids;
  }

  @Override
  public void remapCommits( Map<Sha1Digest, CommitNode> remappedIds )
  {
    for( int i=0; i<ids.size(); i++ )
    {
      Sha1Digest id = (Sha1Digest)ids.get( i );
      CommitNode remapped = remappedIds.get( id );
      if (remapped!=null)
      {
        // Replaced in place, so the caller's list changes too.
        ids.set( i, remapped.getCommitId() );
      }
    }
  }

  @Nullable
  @Override
  public Pair describeRebase( List commits )
  {
    matches = new ArrayList();

    for( CommitNode commit : (List<CommitNode>)commits )
    {
      if (ids.contains( commit.getId() ))
      {
        matches.add( commit );
      }
    }

    // With one or no match there is nothing to merge, so null is returned.
    if (matches.size()<2)
    {
      return null;
    }

    return new Pair( "merging", true );
  }

  @Override
  public void attachMovedCommit( CommitNode commit )
  {
    for( CommitNode match : (List<CommitNode>)matches )
    {
      if (!commit.getChildren().contains( match ))
      {
        commit.attachChild( match );
      }
    }
  }
}
