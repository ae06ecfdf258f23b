/*
 * Groups preferences for the font, editor actions, syntax-highlighting patterns and light and dark
 * conflict colors, each backed by a child of one PrefsNode, and tracks whether the dark palette is
 * active. The flag starts from the stored colors.useDark value. applyTheme sets it from an
 * explicit theme or, when nothing is stored yet, from the system colors, and writes each change
 * back.
 */
package norterex;

import java.util.Objects;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UndoEvent {
   private final PrefsNode settings;
   private final FontPreference font;
   private final EditorSettings actions;
   private final FilePatternModel syntaxHighlighting;
   private final ConflictColorSettings lightColors;
   private final ConflictColorSettings darkColors;
   /**
    * Null means no stored choice; isDark then reads as light.
    */
   @Nullable
   private Boolean useDark;

   public UndoEvent(@NotNull PrefsNode settings) {
      this.settings = settings;
      this.font = new FontPreference(settings.getOrAddChild("font"));
      this.useDark = ConfigUtils.getBoolean("colors.useDark", settings);
      this.actions = new EditorSettings(settings.getOrAddChild("actions"));
      this.syntaxHighlighting = new FilePatternModel(settings.getOrAddChild("syntaxHighlightingSettings"));
      this.syntaxHighlighting.refreshPatterns();
      this.lightColors = new ConflictColorSettings(settings.getOrAddChild("colors.light"));
      // Each palette gets its defaults applied right after it is created.
      this.lightColors.applyLightDefaults();
      this.darkColors = new ConflictColorSettings(settings.getOrAddChild("colors.dark"));
      this.darkColors.applyDarkDefaults();
   }

   @NotNull
   public FontPreference getFont() {
      FontPreference font = this.font;
      return font;
   }

   @NotNull
   public Supplier getColorsSupplier() {
      // The supplier checks isDark on each get, so it follows later theme changes.
      Supplier supplier = () -> this.isDark() ? this.darkColors : this.lightColors;
      return supplier;
   }

   public ConflictColorSettings getLightColors() {
      return this.lightColors;
   }

   public ConflictColorSettings getDarkColors() {
      return this.darkColors;
   }

   @NotNull
   public EditorSettings getActions() {
      EditorSettings actions = this.actions;
      return actions;
   }

   @NotNull
   public FilePatternModel getSyntaxHighlighting() {
      FilePatternModel syntaxHighlighting = this.syntaxHighlighting;
      return syntaxHighlighting;
   }

   public boolean isDark() {
      return this.useDark != null && this.useDark;
   }

   private void setDark(boolean dark) {
      this.useDark = dark;
      // Writes through to the settings node so the choice is kept.
      this.settings.putBoolean("colors.useDark", dark);
   }

   public void applyTheme(Display display, @Nullable String theme) {
      if (Objects.equals(theme, "dark")) {
         this.setDark(true);
      } else if (Objects.equals(theme, "light")) {
         this.setDark(false);
      } else if (this.useDark == null) {
         this.setDark(detectDarkSystem(display));
      }

   }

   private static boolean detectDarkSystem(Display display) {
      // The result is dark when WidgetUtils finds the first system color darker than the second.
      Color background = display.getSystemColor(22);
      Color foreground = display.getSystemColor(21);
      return WidgetUtils.isDarkerThan(background, foreground);
   }
}
