/*
 * Limit reached once each commit id of a given set has been visited.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public class CommitSetLimit implements LimitCondition
{
  private final Set remaining;

  public CommitSetLimit( Set commits )
  {
    // Copied, so removals leave the caller's set intact; an empty set is reached on the first
    // call.
    this.remaining = new HashSet( commits );
  }

  @Override
  public boolean isLimitReached( Sha1Digest commitId, Sha1Digest[] parentIds, boolean added )
  {
    remaining.remove( commitId );
    return remaining.isEmpty();
  }

  @Override
  public String toString()
  {
    return "commit(" + remaining + ")";
  }
}
