/*
 * Per-commit test for stopping a walk; NEVER always answers not reached.
 */
package norterex;

public interface LimitCondition
{
  public static LimitCondition NEVER = (commitId, parentIds, added) -> false;

  boolean isLimitReached( Sha1Digest commitId, Sha1Digest[] parentIds, boolean added );
}
