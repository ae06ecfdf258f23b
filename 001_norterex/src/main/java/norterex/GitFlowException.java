/*
 * Git exception built from a message alone, passed to the one-argument superclass constructor.
 */
package norterex;

public class GitFlowException extends GitException {

  public GitFlowException(String message) {
    super(message);
  }
}
