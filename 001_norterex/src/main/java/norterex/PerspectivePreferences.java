package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Preference access with a choice between the "main" and the "review" layout.
 */
public interface PerspectivePreferences {

  /**
   * Returns null when no value is stored under the key.
   */
  @Nullable
  public String get(@NotNull String key);

  public void put(@NotNull String key, String value);

  /**
   * @return either "main" or "review"
   */
  @NotNull
  public String getDefaultLayout();

  /**
   * @param layout either "main" or "review"
   */
  public void setDefaultLayout(@NotNull String layout);

}
