/*
 * Typed key-value settings contract: getters for string, boolean and int each take a default, with
 * matching setters and remove. By its contract, getString returns non-null whenever the default is
 * non-null.
 */
package norterex;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Preferences
{
  @Nullable
  @Contract("_, !null -> !null")
  String getString(@NotNull String key, @Nullable String defaultValue);

  void putString(@NotNull String key, @Nullable String value);

  boolean getBoolean(@NotNull String key, boolean defaultValue);

  void putBoolean(@NotNull String key, boolean value);

  int getInt(@NotNull String key, int defaultValue);

  void putInt(@NotNull String key, int value);

  void remove(@NotNull String key);
}
