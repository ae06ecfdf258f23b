package norterex;

/**
 * Enumeration for different merge choices for a pull request.
 */
public enum MergeChoice
{
  /**
   * Merge the pull request to the local repository.
   */
  LOCAL,

  /**
   * Merge the pull request on the server.
   */
  SERVER
}
