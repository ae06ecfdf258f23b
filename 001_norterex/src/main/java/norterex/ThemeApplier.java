/*
 * Resolves theme color entries from a ThemeColors map and applies them to SWT controls and to
 * display-wide settings. A lookup first follows alias chains in resolveAlias, where an OS-suffixed
 * key wins over the plain key. parseColorValue then turns the final string into a Color: it
 * handles hex values, "inherit", "default", and nested derive(...) and blend(...) expressions.
 * applyToDisplay must run before applyToWidget, because the fallbacks for controls without a
 * parent read system colors from the display stored there. applyToWidget dispatches on control
 * type, and most branches end in applyColors, which reads "<prefix>.foreground" and
 * "<prefix>.background", refined by the control's skin class.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies colors to GUI components.
 */
public final class ThemeApplier implements ColorTheme {
  private static final Logger2 LOG = Log.getLogger("theme");

  /**
   * The key/value source for every lookup; this class only reads from it.
   */
  private final ThemeColors colors;
  /**
   * Tried before the plain key everywhere, so for example "text.background_win" overrides
   * "text.background" on Windows.
   */
  private final String osSuffix;
  /**
   * Assigned only in applyToDisplay; getSystemColor2 dereferences it.
   */
  private Display display;

  public ThemeApplier(@NotNull ThemeColors colors) {
    this.colors = colors;
    // macOS is tested first, and any platform that is neither macOS nor Windows gets the "_linux"
    // suffix.
    osSuffix = "_" + (Platform2.isMacOs() ? "osx" : Platform2.isWindows() ? "win" : "linux");
  }

  @Override
  @Nullable
  public Color getColor(String key) {
    // No inherit color is passed, so a value of "inherit" resolves to null here, and so does a
    // missing key.
    String value = resolveAlias(key);
    return value != null ? parseColor(value, null) : null;
  }

  @Override
  @Nullable
  public Color getColor(String key, @Nullable String skinClass, @Nullable Color defaultValue) {
    // With the "inherit" skin class, a non-null caller default wins outright; otherwise the lookup
    // continues as if there were no skin class.
    if (Objects.equals(skinClass, "inherit")) {
      if (defaultValue != null) {
        return defaultValue;
      }
      skinClass = null;
    }

    // skinClass can be also null
    if (skinClass != null) {
      // For example, key "table.background" with skin class "dark" first tries
      // "table.background#dark", including its OS-suffixed form, and only then the plain key.
      String value = resolveAlias(key + "#" + skinClass);
      if (value != null) {
        return parseColor(value, defaultValue);
      }
    }

    String value = resolveAlias(key);
    // A missing key yields null even when defaultValue is set; defaultValue only comes back
    // through an "inherit" value.
    return value != null ? parseColor(value, defaultValue) : null;
  }

  public void applyToDisplay(@NotNull Display display) {
    this.display = display;
    // Registers this applier with the display through ThemeUtils before any of the
    // Windows-specific data is written.
    ThemeUtils.setColorTheme(display, this);
    if (Platform2.isWindows()) {
      // set some values to turn on dark mode for native widgets and the shell title bar
      boolean darkMode = isFlagSet("scrollbars.dark");
      // Keys under org.eclipse.swt.internal.win32 are read by SWT's Windows implementation;
      // writing false or null when dark mode is off resets values that an earlier dark theme may
      // have set.
      display.setData("org.eclipse.swt.internal.win32.useDarkModeExplorerTheme", darkMode);
      display.setData("org.eclipse.swt.internal.win32.useShellTitleColoring", darkMode);
      // do the OS window adjustments for a dark theme
      display.setData("org.eclipse.swt.internal.win32.menuBarForegroundColor",
        darkMode ? new Color(208, 208, 208) : null);
      display.setData("org.eclipse.swt.internal.win32.menuBarBackgroundColor",
        darkMode ? new Color(48, 48, 48) : null);
      display.setData("org.eclipse.swt.internal.win32.menuBarBorderColor",
        darkMode ? new Color(80, 80, 80) : null);

      // declare which controls should get dark mode visual flag workarounds in win32 swt package
      display.setData("org.eclipse.swt.internal.win32.Canvas.use_WS_BORDER", darkMode);
      display.setData("org.eclipse.swt.internal.win32.Combo.useDarkTheme", darkMode);
      display.setData("org.eclipse.swt.internal.win32.List.use_WS_BORDER", darkMode);
      display.setData("org.eclipse.swt.internal.win32.Table.use_WS_BORDER", darkMode);
      display.setData("org.eclipse.swt.internal.win32.Text.use_WS_BORDER", darkMode);
      display.setData("org.eclipse.swt.internal.win32.Text.useDarkThemeIcons", darkMode);
      display.setData("org.eclipse.swt.internal.win32.Tree.use_WS_BORDER", darkMode);


      // The header line color is written even when null, while the disabled label color below is
      // written only when the theme defines it.
      Color color = getColor("table.header.separator");
      display.setData("org.eclipse.swt.internal.win32.Table.headerLineColor", color);

      color = getColor("label.foreground.disabled");
      if (color != null) {
        display.setData("org.eclipse.swt.internal.win32.Label.disabledForegroundColor", color);
      }
    }
  }


  public void applyToWidget(@NotNull Widget widget) {
    // Items are not Controls, so they receive no theming; only Control subclasses go on.
    if (widget instanceof Item) {
      return;
    }

    if (!(widget instanceof Control)) {
      return;
    }
    Control control = (Control)widget;

    // ThemeUtils gets the first chance, and a true result means the control was handled there, so
    // the type-based handling below is skipped.
    if (ThemeUtils.applyTheme(control, this)) {
      return;
    }

    // The first matching instanceof wins, so a control that matches more than one listed type only
    // goes through the earliest branch. Composites that match none of the named types get the
    // generic composite handling.
    if (control instanceof Composite) {
      if (control instanceof DockTabFolder) {
        applyToDockTabFolder((DockTabFolder)control);
      }
      else if (control instanceof TabFolder) {
        applyToTabFolder((TabFolder)control);
      }
      else if (control instanceof TabBar) {
        applyToCategoryPanel((TabBar)control);
      }
      else if (control instanceof ChoiceButton) {
        applyToMenuCombo((ChoiceButton)control);
      }
      else if (control instanceof BorderedTabFolder) {
        applyToBorderedTabFolder((BorderedTabFolder)control);
      }
      else if (control instanceof TabbedBar) {
        applyToTabbedBar((TabbedBar)control);
      }
      else if (control instanceof Table) {
        applyToTable((Table)control);
      }
      else if (control instanceof Tree) {
        applyToTree((Tree)control);
      }
      else if (control instanceof Combo) {
          applyToCombo((Combo)control);
      }
      else if (control instanceof Toolbar) {
        applyToToolBarWidget((Toolbar)control);
      }
      else if (control instanceof StyledText) {
        applyToStyledText((StyledText)control);
      }
      else if (control instanceof Shell) {
        applyToShell((Shell)control);
      }
      else {
        applyToComposite((Composite)control);
      }
    }
    else if (control instanceof Button) {
      // The CHECK bit is tested before RADIO; push and other buttons fall through to the "button"
      // keys. Non-composite controls not listed below receive nothing.
      int style = control.getStyle();
      if ((style & SWT.CHECK) != 0) {
          applyToCheckbox(control);
      }
      else if ((style & SWT.RADIO) != 0){
          applyToRadioButton(control);
      }
      else {
        applyToButton(control);
      }
    }
    else if (control instanceof Label) {
      applyToLabel(control);
    }
    else if (control instanceof Text) {
      applyToText(control);
    }
    else if (control instanceof Sash) {
        applyToSash(control);
    }
    else if (control instanceof Link) {
        applyToLink(control);
    }
    else if (control instanceof Scale) {
        applyToScale(control);
    }
  }

  private void applyToTreeStyle(@NotNull Tree tree) {
    // On GTK, the expander arrow color is a Colors.blend of the tree's current background and
    // foreground with weight 0.33, written as CSS data on the tree.
    if (Platform2.isLinux()) {
      // color the GTK tree view expander arrows between background and foreground
      Color fg = tree.getForeground();
      Color bg = tree.getBackground();

      StringBuilder s = new StringBuilder()
        .append("treeview.view.expander {color: ");
      Color c33 = Colors.blend(bg, fg, 0.33);
      Colors.appendHex(c33, s);
      s.append(";}");
      tree.setData("org.eclipse.swt.internal.gtk.css", s.toString());
    }
  }

  private void applyToDockTabFolder(@NotNull DockTabFolder view) {
    applyStyle(view, "dockTabFolder");
    final String skinClass = ThemeUtils.getSkinClass(view);
    // Only the "selected" skin class gets a selection foreground, falling back to the system
    // list-selection color; any other class clears it with null.
    if ("selected".equals(skinClass)) {
      Color foreground = ObjectUtils.orElse(getColor("dockTabFolder.selection.foreground", skinClass, null),
        view.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
      view.setSelectionForeground(foreground);
    }
    else {
      view.setSelectionForeground(null);
    }

    // The selection background defaults to the background of the nearest non-TabFolder ancestor,
    // which an "inherit" value passes through.
    Color c = getColor("dockTabFolder.selection.background", skinClass, getParentComposite(view).getBackground());
    view.setSelectionBackground(c);
  }

  private void applyToTabFolder(@NotNull TabFolder view) {
    // On macOS the native tab folder keeps its own colors.
    if (Platform2.isMacOs()) {
      return;
    }
    applyStyle(view, "tabFolder");
  }

  private void applyToBorderedTabFolder(@NotNull BorderedTabFolder view) {
    applyStyle(view, "tabFolder");

    // Hover and border are looked up without a skin class and set only when the theme defines
    // them, so the widget otherwise keeps its existing values.
    Color hover = getColor("tabFolder.hover", null, null);
    if (hover != null) {
      view.setHoverColor(hover);
    }
    Color border = getColor("tabFolder.border", null, null);
    if (border != null) {
      view.setBorderColor(border);
    }
  }

  private void applyToTabbedBar(@NotNull TabbedBar view) {
    applyStyle(view, "tabbedBar");

    Color hover = getColor("tabbedBar.hover", null, null);
    if (hover != null) {
      view.setHoverColor(hover);
    }
    Color border = getColor("tabbedBar.border", null, null);
    if (border != null) {
      view.setBorderColor(border);
    }
    Color topBackground = getColor("tabbedBar.topBackground", null, null);
    if (topBackground != null) {
      view.setTopBackground(topBackground);
    }
  }

  private void applyToTable(@NotNull Table view) {
    String skinClass = ThemeUtils.getSkinClass(view);
    // The "own" skin class means the table keeps its colors untouched.
    if (Objects.equals(skinClass, "own")) {
      return;
    }

    Composite parent = getParentComposite(view);
    // Without a parent, the system widget colors serve as the "inherit" fallback.
    Color defaultBg = parent != null ? parent.getBackground() : getSystemColor2(SWT.COLOR_WIDGET_BACKGROUND);
    Color bg = getColor("table.background", skinClass, defaultBg);
    if (bg != null) {
      ThemeUtils.setBackgroundTracked(bg, view);
    }

    Color defaultFg = parent != null ? parent.getForeground() : getSystemColor2(SWT.COLOR_WIDGET_FOREGROUND);
    Color fg = getColor("table.foreground", skinClass, defaultFg);
    if (fg != null) {
      ThemeUtils.setForegroundTracked(fg, view);
    }

    // Header colors share the body defaults, so "inherit" there means the parent's colors, not the
    // table body's.
    Color headerBg = getColor("table.header.background", skinClass, defaultBg);
    Color headerFg = getColor("table.header.foreground", skinClass, defaultFg);

    if (Platform2.isLinux()) {
      // GTK: set the tree view background via CSS
      StringBuilder s = new StringBuilder();
      // When bg is null the CSS data becomes an empty string, which replaces any CSS set earlier.
      if (bg != null) {
        s = s.append("treeview {\n");
        s = s.append("background-color: #").append(toHex(bg)).append(";\n");
        s = s.append("}\n");
      }
      view.setData("org.eclipse.swt.internal.gtk.css", s.toString());
    }
    // Header setter failures are caught as Throwable and logged, so theming of other widgets is
    // not interrupted.
    try {
      if (headerBg != null) {
        view.setHeaderBackground(headerBg);
      }
      if (headerFg != null) {
        view.setHeaderForeground(headerFg);
      }
    }
    catch (Throwable ex) {
      LOG.error(ex);
    }
  }

  private void applyToTree(@NotNull Tree view) {
    // Colors are applied first, so applyToTreeStyle blends the tree's newly themed foreground and
    // background.
    applyStyle(view, "tree");
    applyToTreeStyle(view);
  }

  private void applyToMenuCombo(@NotNull ChoiceButton view) {
    applyStyle(view, "menuCombo");
  }

  private void applyToCategoryPanel(@NotNull TabBar view) {
    applyStyle(view, "categories");
  }

  private void applyToCombo(@NotNull Combo view) {
    // Read-only combos on Linux keep native colors; editable combos use "comboEditable" keys,
    // which also trigger caret CSS in applyForeground.
    if ((view.getStyle() & SWT.READ_ONLY) != 0) {
      if (!Platform2.isLinux()) {
        applyStyle(view, "combo");
      }
    }
    else {
      applyStyle(view, "comboEditable");
    }
  }

  private void applyToToolBarWidget(@NotNull Toolbar toolbar) {
    applyStyle(toolbar, "toolBar");
    Color selected = getColor("toolBar.background.selected", null, null);
    Color hover = getColor("toolBar.background.hover", null, null);
    // Both values are passed on even when the theme leaves them undefined, in which case they are
    // null.
    toolbar.setSelectionBackground(selected);
    toolbar.setSelectionBorder(hover);
  }

  private void applyToStyledText(@NotNull StyledText styledText) {
    applyStyle(styledText, "styledText");
    String skinClass = ThemeUtils.getSkinClass(styledText);
    // "no-selection" leaves selection colors alone. "unfocused" picks the unfocused keys, and any
    // other class, null included, picks the focused keys from WidgetUtils.
    if (Objects.equals(skinClass, "no-selection")) {
      return;
    }
    boolean focused = !"unfocused".equals(skinClass);
    styledText.setSelectionBackground(getColor(WidgetUtils.selectionBackgroundKey(focused)));
    styledText.setSelectionForeground(getColor(WidgetUtils.selectionForegroundKey(focused)));
  }

  private void applyToComposite(@NotNull Composite composite) {
    String skinClass = ThemeUtils.getSkinClass(composite);
    // A composite without a skin class follows its parent: if the parent has any background mode
    // other than INHERIT_NONE, the composite inherits the background, copies the parent's
    // foreground and skips the "composite.*" keys.
    if (skinClass == null) {
      // use the same background color as the parent
      Composite parent = composite.getParent();
      if (parent.getBackgroundMode() != SWT.INHERIT_NONE) {
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
        composite.setForeground(parent.getForeground());
        return;
      }
    }

    applyColors(composite, "composite", skinClass);
  }

  private void applyToShell(@NotNull Shell shell) {
    applyStyle(shell, "shell");
  }

  private void applyToText(@NotNull Control text) {
    applyStyle(text, "text");
  }

  private void applyToCheckbox(@NotNull Control button) {
    applyStyle(button, "checkbox");
  }

  private void applyToRadioButton(@NotNull Control button) {
    applyStyle(button, "radiobutton");
  }

  private void applyToButton(@NotNull Control button) {
    applyStyle(button, "button");
  }

  private void applyToSash(@NotNull Control sash) {
    applyStyle(sash, "sash");
  }

  private void applyToLink(@NotNull Control link) {
    applyStyle(link, "link");
  }

  private void applyToLabel(@NotNull Control label) {
    applyStyle(label, "label");
  }

  private void applyToScale(@NotNull Control scale) {
    applyStyle(scale, "scale");
  }


  private void applyStyle(Control control, String keyPrefix) {
    applyColors(control, keyPrefix, ThemeUtils.getSkinClass(control));
  }

  private void applyColors(Control control, String keyPrefix, @Nullable String skinClass) {
    // Foreground is applied before background; both use the same skin class and prefix.
    applyForeground(control, keyPrefix, skinClass);
    applyBackground(control, keyPrefix, skinClass);
  }

  private void applyBackground(Control control, String keyPrefix, @Nullable String skinClass) {
    // With the "own" skin class the control's colors are left untouched.
    if (Objects.equals(skinClass, "own")) {
      return;
    }
    Composite composite = getParentComposite(control);
    Color defaultColor = composite != null ? composite.getBackground() : getSystemColor2(SWT.COLOR_WIDGET_BACKGROUND);
    Color bg = getColor(keyPrefix + ".background", skinClass, defaultColor);
    if (bg != null) {
      ThemeUtils.setBackgroundTracked(bg, control);
    }
    else if (skinClass == null) {
      control.setBackground(null);
    }
  }

  private void applyForeground(Control control, String keyPrefix, @Nullable String skinClass) {
    if (Objects.equals(skinClass, "own")) {
      return;
    }
    Composite composite = getParentComposite(control);
    Color defaultColor = composite != null ? composite.getForeground() : getSystemColor2(SWT.COLOR_WIDGET_FOREGROUND);
    Color fg = getColor(keyPrefix + ".foreground", skinClass, defaultColor);
    if (fg != null) {
      ThemeUtils.setForegroundTracked(fg, control);
      // On GTK the caret follows the themed text color; for example, a foreground rendered by
      // toHex as "336699" gives "entry { caret-color: #336699; }". Only the "text" and
      // "comboEditable" prefixes get this.
      if (Platform2.isLinux()) {
        if ("text".equals(keyPrefix)) {
          if ((control.getStyle() & SWT.SEARCH) != 0) {
            control.setData("org.eclipse.swt.internal.gtk.css", "entry { caret-color: #" + toHex(fg) + "; }");
          } else {
            control.setData("org.eclipse.swt.internal.gtk.css", "entry { caret-color: #" + toHex(fg) + "; }");
          }
        } else if ("comboEditable".equals(keyPrefix)) {
          control.setData("org.eclipse.swt.internal.gtk.css", "combobox { caret-color: #" + toHex(fg) + "; }");
        }
      }
    }
    else if (skinClass == null) {
      control.setForeground(null);
    }
  }

  @NotNull
  private String toHex(Color color) {
    // Yields the six-digit hex form written after "#" in GTK CSS.
    return StringUtils.toHex(Colors.toRgb(color), 6);
  }

  @Nullable
  private Color parseColor(String color, @Nullable Color inherit) {
    // The depth of 5 limits how far derive and blend expressions may nest.
    return parseColorValue(color, inherit, 5);
  }

  @Nullable
  private Color parseColorValue(String color, @Nullable Color inherit, int depth) {
    if (color.startsWith("#")) {
      try {
        // For example, "#ff8000" parses as 0xFF8000 for Colors.fromRgb; a bad hex string is logged
        // and falls through to null.
        return Colors.fromRgb(Integer.parseUnsignedInt(color.substring(1), 16));
      }
      catch (NumberFormatException e) {
        LOG.error("Could not parse color " + color, e);
      }
    }
    else if (color.equals("inherit")) {
      // The caller's inherit color is also passed into nested arguments, so "derive(inherit, a,
      // b)" works from the parent's color.
      return inherit;
    }
    else if (color.equals("default")) {
      return null;
    }
    else if (color.startsWith("derive(") && color.endsWith(")")) {
      if (depth == 0) {
        LOG.error("Max depth exceeded " + color);
      }
      else {
        // The text between "derive(" and ")" must split at commas into exactly three parts: a
        // source color or key, then two floats for Colors.deriveRgb.
        List<String> args = StringUtils.split(color.substring("derive(".length(), color.length() - ")".length()), ",", false);
        if (args.size() != 3) {
          LOG.error("Could not parse color " + color);
        }
        else {
          // The source may be an alias key or a literal; a source that resolves to null, such as
          // "default", cannot be derived.
          Color source = resolveColor(args.getFirst().trim(), inherit, depth - 1);
          if (source == null) {
            LOG.error("Null-value could not be handled " + color);
          }
          else {
            try {
              return deriveColor(source, Float.parseFloat(args.get(1).trim()), Float.parseFloat(args.get(2).trim()));
            }
            catch (NumberFormatException e) {
              LOG.error("Could not parse color " + color);
            }
          }
        }
      }
    }
    else if (color.startsWith("blend(") && color.endsWith(")")) {
      if (depth == 0) {
        LOG.error("Max depth exceeded " + color);
      }
      else {
        // "blend(a, b, w)" resolves both colors the same way and passes w to Colors.blend as the
        // weight for the first color.
        List<String> args = StringUtils.split(color.substring("blend(".length(), color.length() - ")".length()), ",", false);
        if (args.size() != 3) {
          LOG.error("Could not parse color " + color);
        }
        else {
          Color source1 = resolveColor(args.getFirst().trim(), inherit, depth - 1);
          if (source1 == null) {
            LOG.error("Null-value 1 could not be handled " + color);
          }
          else {
            Color source2 = resolveColor(args.get(1).trim(), inherit, depth - 1);
            if (source2 == null) {
              LOG.error("Null-value 2 could not be handled " + color);
            }
            else {
              try {
                return blendColors(source1, source2, Float.parseFloat(args.get(2).trim()));
              }
              catch (NumberFormatException e) {
                LOG.error("Could not parse color " + color);
              }
            }
          }
        }
      }
    }
    else {
      // Unrecognized values are logged only at info level and yield null, the same as "default".
      LOG.info("Could not parse color " + color);
    }
    return null;
  }

  @Nullable
  private Color resolveColor(String color, @Nullable Color inherit, int depth) {
    // An argument that names a key is replaced by its resolved value, and any other argument is
    // parsed as a literal.
    String alias = resolveAlias(color);
    if (alias != null) {
      color = alias;
    }
    return parseColorValue(color, inherit, depth);
  }

  private Color blendColors(Color source1, Color source2, float weight1) {
    return Colors.blend(source1, source2, weight1);
  }

  private Color deriveColor(Color source, float lumMin, float lumMax) {
    return Colors.fromRgb(Colors.deriveRgb(source.getRGB(), lumMin, lumMax));
  }

  @Nullable
  private String resolveAlias(String key) {
    String resolved = null;
    // Follows at most five hops, each trying the OS-suffixed key before the plain key. For
    // example, "text.background" → "bg.dark" → "#202020": the third lookup of "#202020" finds
    // nothing, so "#202020" is returned. The result is null only when the first key is absent.
    for (int i = 0; i < 5; i++) {
      String value = colors.get(key + osSuffix);
      if (value == null) {
        value = colors.get(key);
      }
      if (value == null) {
        return resolved;
      }
      resolved = value;
      key = value;
    }
    return resolved;
  }

  private Composite getParentComposite(Control control) {
    // TabFolder ancestors are skipped, so controls on tab pages take their default colors from the
    // folder's container. The result is null for a parentless control.
    Composite composite = control.getParent();
    while (composite instanceof TabFolder) {
      composite = composite.getParent();
    }
    return composite;
  }

  private boolean isFlagSet(String key) {
    String value = colors.get(key + osSuffix);
    if (value == null) {
      value = colors.get(key);
    }
    return "true".equals(value);
  }

  private Color getSystemColor2(int id) {
    // Throws if applyToDisplay has not yet stored the display.
    return display.getSystemColor(id);
  }
}
