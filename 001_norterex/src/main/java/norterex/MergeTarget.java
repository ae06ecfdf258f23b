/*
 * Where a pull request merge runs, as chosen in MergePullRequestPage.
 */
package norterex;

public enum MergeTarget {
  LOCAL,
  SERVER;
}
