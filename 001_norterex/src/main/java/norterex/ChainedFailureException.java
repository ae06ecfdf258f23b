/*
 * Checked wrapper exception that copies its cause's message and keeps the cause chained.
 */
package norterex;

public class ChainedFailureException extends ChainedFailureBase {
  public ChainedFailureException(Throwable cause) {
    super(cause);
  }
}
