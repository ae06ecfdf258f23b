/*
 * Signals that authentication was cancelled, as a Cancellation with a fixed message.
 */
package norterex;

public class AuthCancelledException extends Cancellation {

  public AuthCancelledException() {
    super("Authentication cancelled");
  }
}
