/*
 * GitException variant that carries an error text alongside its message, passing both unchanged to
 * the parent.
 */
package norterex;

public class DetailedException extends GitException {

  public DetailedException(String message, String errorText) {
    super(message, errorText);
  }
}
