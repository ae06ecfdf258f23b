/*
 * Chains two limit conditions: the second is consulted only once the first reports reached, so it
 * sees just the later commits.
 */
package norterex;

public class ConcatLimit implements LimitCondition
{
  private final LimitCondition first;
  private final LimitCondition second;

  public ConcatLimit( LimitCondition first, LimitCondition second )
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isLimitReached( Sha1Digest commitId, Sha1Digest[] parentIds, boolean added )
  {
    // While the first is unreached, the second is never called.
    if (!first.isLimitReached( commitId, parentIds, added ))
    {
      return false;
    }
    else
    {
      return second.isLimitReached( commitId, parentIds, added );
    }
  }

  @Override
  public String toString()
  {
    return "concat(" + first + "," + second + ")";
  }
}
