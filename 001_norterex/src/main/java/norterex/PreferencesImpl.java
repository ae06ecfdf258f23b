/*
 * Implements Preferences by forwarding each call to one PrefsNode given at construction. Every
 * method passes straight through to the node except putString, which goes through ConfigUtils.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreferencesImpl implements Preferences
{
  private final PrefsNode node;

  public PreferencesImpl(@NotNull PrefsNode node)
  {
    this.node = node;
  }

  @Override
  @Nullable
  public String getString(@NotNull String key, @Nullable String defaultValue)
  {
    return node.getString(key, defaultValue);
  }

  @Override
  public void putString(@NotNull String key, @Nullable String value)
  {
    // Only strings are routed through ConfigUtils.putString rather than the node, and the value
    // may be null here.
    ConfigUtils.putString(key, value, node);
  }

  @Override
  public boolean getBoolean(@NotNull String key, boolean defaultValue)
  {
    return node.getBoolean(key, defaultValue);
  }

  @Override
  public void putBoolean(@NotNull String key, boolean value)
  {
    node.putBoolean(key, value);
  }

  @Override
  public int getInt(@NotNull String key, int defaultValue)
  {
    return node.getInt(key, defaultValue);
  }

  @Override
  public void putInt(@NotNull String key, int value)
  {
    node.putInt(key, value);
  }

  @Override
  public void remove(@NotNull String key)
  {
    node.remove(key);
  }
}
