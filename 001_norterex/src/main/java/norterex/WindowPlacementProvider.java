/*
 * Looks up a WindowPlacement by key, optionally with a default width, or a width and a height.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface WindowPlacementProvider {

  @NotNull
  WindowPlacement get(@NotNull String key);

  @NotNull
  WindowPlacement get(@NotNull String key, int size);

  @NotNull
  WindowPlacement get(@NotNull String key, int width, int height);
}
