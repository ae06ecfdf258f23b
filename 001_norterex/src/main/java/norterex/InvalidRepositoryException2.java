package norterex;

/**
 * Thrown if the repository is not in a valid state.
 */
public class InvalidRepositoryException2 extends RepositoryException {

  /**
   * Creates the exception with the given message and no cause.
   */
  public InvalidRepositoryException2(String message) {
    super(message);
  }
}
