/*
 * Receives values through setters: nullable strings, a required key and value pair, text with a
 * ColorValue, an int index and a nullable flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueSink {
  void getLogger(@Nullable String value);

  void setPath(@Nullable String value);

  void setUrl(@Nullable String value);

  void setLabel(@Nullable String value);

  void setMessage(@Nullable String value);

  void setPair(@NotNull String key, @NotNull String value);

  void setValue(@Nullable String text, @NotNull ColorValue value);

  void setIndex(int index);

  void setFlag(@Nullable Boolean flag);
}
