/*
 * Result of a CI build, with pending for unfinished builds.
 */
package norterex;

public enum BuildOutcome
{
  success,
  failure,
  pending
}
