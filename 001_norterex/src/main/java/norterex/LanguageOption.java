/*
 * Pairs a display name with a locale; the English entry built by UiPreferencesPage uses a null
 * locale.
 */
package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LanguageOption {
  final String name;
  final Locale locale;

  public LanguageOption(@NotNull String name, @Nullable Locale locale) {
    this.name = name;
    this.locale = locale;
  }
}
