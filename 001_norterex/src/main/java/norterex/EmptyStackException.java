/*
 * Unchecked exception that Stack throws when popping or peeking with too few items.
 */
package norterex;

public final class EmptyStackException extends RuntimeException {
  protected EmptyStackException() {
  }
}
