/*
 * Checked exception that wraps a cause and takes the cause's message as its own; a null cause
 * throws when its message is read.
 */
package norterex;

public class ChainedFailureBase extends Exception {
  public ChainedFailureBase(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
