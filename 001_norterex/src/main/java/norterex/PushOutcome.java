/*
 * Push Up To decision: fast-forward, forced over diverged, forced reset, or not offered.
 */
package norterex;

public enum PushOutcome
{
  fastforward,
  diverged,
  reset,
  inapplicable
}
