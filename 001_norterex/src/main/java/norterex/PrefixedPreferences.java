/*
 * Stores perspective preferences in one shared node under keys of the form "prefix.key". The
 * default layout is kept as a boolean that counts as true when unset, so it reads "main" until
 * "review" is stored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps a preferences node and prefixes all keys with a fixed prefix.
 */
class PrefixedPreferences implements PerspectivePreferences {

  final PrefsNode store;
  final String prefix;

  PrefixedPreferences(PrefsNode store, String prefix) {
    this.store = store;
    this.prefix = prefix;
  }

  @Override
  @Nullable
  public String get(@NotNull String key) {
    return store.getString(prefix + "." + key, null);
  }

  @Override
  public void put(@NotNull String key, String value) {
    store.putString(prefix + "." + key, value);
  }

  @Override
  @NotNull
  public String getDefaultLayout() {
    boolean isDefault = store.getBoolean(prefix + ".mainIsdefault", true);
    return isDefault ? "main" : "review";
  }

  @Override
  public void setDefaultLayout(@NotNull String layout) {
    // Any value other than "main" stores false and reads back as "review".
    store.putBoolean(prefix + ".mainIsdefault", layout.equals("main"));
  }
}
