/*
 * An IOException that carries an integer code alongside its message, either keeping a cause or,
 * through wrap, folding another exception's message into its own text.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class JsonIoException extends IOException {
   private final int code;

   public static JsonIoException wrap(String text, IOException e, int code) {
      // Keeps only the message, which is e's message, a blank line and then text; e is not set as
      // the cause.
      return new JsonIoException(e.getMessage() + ":\n\n" + text, code);
   }

   public JsonIoException(@Nullable String text, IOException e, int code) {
      super(text, e);
      this.code = code;
   }

   private JsonIoException(String text, int code) {
      super(text);
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }
}
