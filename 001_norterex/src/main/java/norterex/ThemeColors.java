/*
 * Stores theme entries as string keys mapped to string values: hex colors, names of other keys,
 * "inherit", "default" or derive/blend expressions. Entries come from Properties or from put
 * calls, and later writes to a key replace earlier ones. writeDefaults writes every entry as a
 * commented-out line. It orders the keys first by whether another entry uses them as a value, then
 * in natural order.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors for the theme e.g. the text.background property.
 */
public final class ThemeColors {
  private final Map<String, String> values;

  public ThemeColors() {
    values = new HashMap<>();
  }

  public ThemeColors(@NotNull Properties properties) {
    values = new HashMap<>();
    loadProperties(properties);
  }

  @Nullable
  public String get(@NotNull String key) {
    return values.get(key);
  }

  public void loadProperties(@NotNull Properties properties) {
    for (Map.Entry<Object, Object> entry : properties.entrySet()) {
      Object k = entry.getKey();
      Object v = entry.getValue();
      // Properties can hold non-String objects, so such entries are logged and skipped rather than
      // stored.
      if (k instanceof String && v instanceof String) {
        values.put((String)k, (String)v);
      }
      else {
        Log.getLogger("theme").warn("invalid " + k + " -> " + v);
      }
    }
  }

  public void put(@NotNull String property, @NotNull String value) {
    values.put(property, value);
  }

  public void putColor(@NotNull String property, @NotNull Color color) {
    // Stored in the same "#" plus six hex digits form as putRgb.
    putRgbValues(property, color.getRed(), color.getGreen(), color.getBlue());
  }

  public void putRgb(@NotNull String property, @NotNull RGB rgb) {
    putRgbValues(property, rgb.red, rgb.green, rgb.blue);
  }

  public void writeDefaults(@NotNull String backgroundKey, @NotNull String comment1, @NotNull String comment2,
                            @NotNull BufferedWriter out) throws IOException {
    List<String> keys = new ArrayList<>();
    Set<String> constants = new HashSet<>();
    // Any value not starting with "#" counts as a constant, including "inherit" and "default".
    for (String property : values.keySet()) {
      keys.add(property);
      String value = values.get(property);
      if (value != null && !value.startsWith("#")) {
        constants.add(value);
      }
    }
    keys.sort(ChainedComparator.of(new ConstantSetMatcher(this, constants), Comparators.NATURAL_ORDER));
    out.write("# This file lists the color values of the default dark theme.");
    out.newLine();
    out.write("# Each line starting with a # is a comment.");
    out.newLine();
    out.write("# To overwrite certain colors remove the leading # and change the color values.");
    out.newLine();
    out.newLine();
    out.write("# The \"" + comment1 + "\" line defines which color definitions to use if none is found here.");
    out.newLine();
    // This line is written uncommented, unlike every other entry.
    out.write(comment1 + "=" + comment2);
    out.newLine();
    out.newLine();
    out.write("# The \"" + backgroundKey + "\" line determines what editor theme should be used by default ('light' or 'dark').");
    out.newLine();
    // Falls back to "dark" when the key is absent. The key is then removed from the list so it is
    // not written a second time.
    out.write("#" + backgroundKey + "=" + values.getOrDefault(backgroundKey, "dark"));
    out.newLine();
    out.newLine();
    keys.remove(backgroundKey);
    boolean explainedConstants = false;
    boolean explainedValues = false;
    for (String key : keys) {
      if (constants.contains(key)) {
        // Each explanation header is written once, before the first key of its group, which relies
        // on the sort having grouped the keys.
        if (!explainedConstants) {
          out.write("# A few color constants that can be used below (#rrggbb):");
          out.newLine();
          explainedConstants = true;
        }
      }
      else {
        if (!explainedValues) {
          out.newLine();
          out.write("# These entries define the actual colors, either by using an explicit color (#rrggbb) or a color name.");
          out.newLine();
          out.write("# \"inherit\" means to use the parent control's color, \"default\" to use the component's default color.");
          out.newLine();
          explainedValues = true;
        }
      }
      out.write("#" + key + "=" + values.get(key));
      out.newLine();
    }
  }

  private void putRgbValues(String property, int r, int g, int b) {
    // Masking keeps each channel in 0..255, so 300 becomes 44. Then 255, 128, 0 combine to
    // 0xFF8000 and are stored as "#" plus six hex digits.
    r &= 0xff;
    g &= 0xff;
    b &= 0xff;
    values.put(property, "#" + StringUtils.toHex((r << 16) + (g << 8) + b, 6));
  }
}
