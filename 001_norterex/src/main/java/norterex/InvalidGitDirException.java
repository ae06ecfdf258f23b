package norterex;

/**
 * Thrown if the repository is not in a valid state.
 */
public class InvalidGitDirException extends RepositoryException {

  /**
   * Creates the exception with the given message and no cause.
   */
  public InvalidGitDirException(String message) {
    super(message);
  }
}
