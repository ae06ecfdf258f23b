/*
 * Callback that receives a primitive boolean, so callers pass values without boxing.
 */
package norterex;

public interface BooleanConsumer {
  void accept(boolean value);
}
