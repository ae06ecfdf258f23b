package norterex;

/**
 * How a GitHub pull request is handled, as chosen in the merge dialog: merged locally, merged on
 * the server, or closed.
 */
public enum GitHubMergeTarget {
  LOCAL,
  SERVER,
  CLOSE;
}
