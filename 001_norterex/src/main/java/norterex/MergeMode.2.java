package norterex;

/**
 * How a pull request is integrated into its target branch.
 */
public enum MergeMode
{
  REBASE,
  SQUASH,
  MERGE
}
