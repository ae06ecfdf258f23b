/*
 * Produces log message text when message is called, for Logger2's LazyMessage overloads.
 */
package norterex;

public interface LazyMessage {
  String message();
}
