/*
 * Checked failure raised by editor checks; the message may be absent.
 */
package norterex;

public final class ValidationException extends Exception {

  public ValidationException() {
    super();
  }

  public ValidationException( final String message ) {
    super( message );
  }
}
