/*
 * Callback that receives objects one at a time through accept.
 */
package norterex;

public interface ObjectSink {
  void accept(Object o);
}
