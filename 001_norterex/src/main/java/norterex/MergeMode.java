package norterex;

/**
 * How a merge request is handled: merged locally, merged on the server, or closed as already
 * merged.
 * How a pull request is integrated into its target branch.
 */
public enum MergeMode {
  LOCAL,
  SERVER,
  CLOSE,
  REBASE,
  SQUASH,
  MERGE
}
