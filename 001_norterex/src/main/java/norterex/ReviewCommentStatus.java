/*
 * Status from PullRequestRef.statusOf; null there means neither applies.
 */
package norterex;

public enum ReviewCommentStatus {
  conflicting,
  outdated;
}
