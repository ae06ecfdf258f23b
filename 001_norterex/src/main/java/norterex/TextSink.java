/*
 * Receiver for status text. NONE discards everything it is given.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface TextSink {
  TextSink NONE = (text) -> {
  };

  void setText(@Nullable String text);
}
