/*
 * Three review states a PullRequestItem may carry; the item holds null when there is none.
 */
package norterex;

public enum ReviewStatus {
  requested, pending, requestForChanges;
}
