/*
 * Two-valued direction stored on each PullRequestItem.
 */
package norterex;

public enum PullRequestDirection {
  incoming, outgoing;
}
