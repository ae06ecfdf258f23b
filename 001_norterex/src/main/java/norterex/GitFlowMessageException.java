package norterex;

/**
 * An exception to wrap Git-flow output messages.
 */
public class GitFlowMessageException extends GitException {

  public GitFlowMessageException(String message, final String gitFlowOutput) {
    super(message, gitFlowOutput);
  }
}
