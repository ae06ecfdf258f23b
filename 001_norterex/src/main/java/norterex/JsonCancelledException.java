/*
 * A checked exception with a fixed message, signalling that a JSON operation was cancelled.
 */
package norterex;

public class JsonCancelledException extends Exception {
   public JsonCancelledException() {
      super("JSON operation cancelled");
   }
}
