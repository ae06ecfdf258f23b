/*
 * Combines two limit conditions so the limit counts as reached when either reports it, with both
 * conditions consulted on every commit.
 */
package norterex;

public class OrLimit implements LimitCondition
{
  private final LimitCondition first;
  private final LimitCondition second;

  public OrLimit( LimitCondition first, LimitCondition second )
  {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean isLimitReached( Sha1Digest commitId, Sha1Digest[] parentIds, boolean added )
  {
    // need to call them both, though this is less efficient
    boolean firstResult = first.isLimitReached( commitId, parentIds, added );
    boolean secondResult = second.isLimitReached( commitId, parentIds, added );
    // Example: a counting limit says false and a commit-set limit says true, so the result is
    // true.
    return firstResult | secondResult;
  }

  @Override
  public String toString()
  {
    return "or(" + first + "," + second + ")";
  }
}
