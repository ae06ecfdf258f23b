/*
 * Builds and drives the color settings page: a tree of color entries grouped as Foreground,
 * Background, Ruler and Syntax, with a preview panel, a font panel, a current-line checkbox and an
 * Actions menu. Colors flow from the settings' dark or light scheme into the entries through their
 * getters. Each entry then writes into the preview's own scheme from getHistory, so edits show in
 * the preview first. reload writes the entries and the checkbox back into the settings' scheme,
 * and import and export use the same two paths with a YML file. createControl must run before
 * reload or applyTheme, because it creates every control and entry.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorSettingsEditor {

  private final UndoEvent settings;
  private final boolean reviewEnabled;
  private final Preferences environment;
  private final ShellScope owner;
  private final FontSettingsEditor fontManager;
  /**
   * Tree of color entries, drawn by ColorSettingsPainter and refreshed after a color edit or an
   * import.
   */
  TreeDialogView textView;
  private CheckBoxField highlightCurrentLine;
  private Button actionsButton;
  /**
   * Preview panel; its getHistory scheme receives every entry's color, so the preview follows
   * edits before they reach the settings.
   */
  SyntaxColorPanel colorTree;
  private ColorEntry rootItem;
  /**
   * Syntax group, kept so that selectItem can search its children, one per StyleKind.
   */
  private ColorEntry syntaxItem;

  public ColorSettingsEditor(@NotNull UndoEvent settings, boolean reviewEnabled, @NotNull Preferences environment, @NotNull ShellScope owner) {
    this.settings = settings;
    this.reviewEnabled = reviewEnabled;
    this.environment = environment;
    this.owner = owner;
    // The font callback reads colorTree at the moment it is called, so it depends on createControl
    // having already built the preview.
    this.fontManager = new FontSettingsEditor(settings.getFont(), (Consumer<Font>) (font) -> {
      this.colorTree.setFont(font);
    });
  }

  /**
   * Reloads the font panel from settings. It then writes every entry's color and the checkbox
   * state into the settings' scheme for the current theme.
   */
  public void reload() throws FormValidationException {
    this.fontManager.reloadFromSettings();
    this.applyToEditor(this.getSchemeFor(this.settings));
  }

  public void createControl(Composite container) {
    Composite body = WidgetFactory.createPanel(container);
    GridBuilder fontBuilder = this.fontManager.createPanel(body);
    this.textView = TreeDialogView.create(body, false, new Point(100, 100), new ColorSettingsPainter(this));
    // The swatch edge is 12 pixels times the DPI factor, so a factor of 2 gives 24-pixel swatches;
    // each added entry copies this size from the node it is added to.
    int swatchSize = 12 * WidgetUtils.getDpiFactorOf(body);
    // The root has an empty name and is hidden in buildColorItems; its children are the four
    // groups.
    this.rootItem = new ColorEntry("", null, swatchSize, null, null, null);
    this.textView.setRootNode(this.rootItem);
    // buildColorItems needs textView and rootItem already set, and it stores the syntaxItem that
    // selectItem uses later.
    this.buildColorItems();
    TreeDialogSelectionModel selection = new TreeDialogSelectionModel(this.textView);
    ChooseColorAction chooseAction = new ChooseColorAction(this, selection, body.getShell());
    SwapColorsAction swapAction = new SwapColorsAction(this, selection);
    ResetColorsAction resetAction = new ResetColorsAction(this, selection);
    // A double-click runs the choose action only when it is available, and the handler reports
    // whether it acted.
    this.textView.setDoubleClickHandler(() -> {
      if (chooseAction.isAvailable()) {
        chooseAction.run();
        return true;
      } else {
        return false;
      }
    });
    this.textView.setMenuFiller((menu) -> {
      menu.addDefault(chooseAction);
      menu.add(swapAction);
      menu.markSeparatorNeeded();
      menu.add(resetAction);
    });
    this.highlightCurrentLine = new CheckBoxField("Highlight current line in text content", body);
    MenuButtonComponent importExport = new MenuButtonComponent("Actions");
    this.actionsButton = importExport.createControl(body);
    importExport.setMenuContributor((menu) -> {
      menu.add(new ImportColoringAction(this, UiStrings.ellipsize("Import")));
      menu.add(new ExportColoringAction(this, UiStrings.ellipsize("Export")));
      menu.markSeparatorNeeded();
      menu.add(new ResetAllAction(this, "Reset All to Defaults"));
    });
    // The preview must exist before applyScheme, which writes into its history scheme, and before
    // the font settings are applied, because the font callback targets it.
    this.colorTree = new SyntaxColorPanel(this.environment, body);
    this.fontManager.applySettings();
    this.colorTree.updateUndoRedo(this.settings);
    // Loads the current theme's scheme into the entries and the preview, and sets the checkbox
    // from it.
    ConflictColorSettings scheme = this.getSchemeFor(this.settings);
    this.applyScheme(scheme);
    // The caret listener's StyleKind selects the matching entry in the Syntax group.
    this.colorTree.setCaretListener((Consumer<StyleKind>) (item) -> {
      this.selectItem(item);
    });
    // The grid has three columns: a gap, a filling column and a preferred-size column. The font
    // panel spans all three in the first row. The checkbox with the Actions button, and then the
    // preview, sit in the last column, and the preview row grows vertically.
    GridBuilder grid = GridBuilder.of(body);
    grid.addGapColumn();
    grid.addFill();
    grid.addPreferredColumn();
    grid.add(fontBuilder, grid.currentRow(), 0, 1, 3);
    grid.endRow();
    LayoutBuilder2 layout = LayoutBuilder2.centeredRow(body).addFilled(this.highlightCurrentLine).endGrid().add(this.actionsButton);
    grid.add(layout.getLayout(), grid.currentRow(), 2);
    grid.add(this.colorTree.buildLayout(), grid.nextRow(), 2);
    grid.expandVertical();
    // The tree spans every column but the last, beside the options row and the preview.
    grid.add(this.textView.getTree(), 1, 0, 2, grid.columnCount());
  }

  /**
   * Registers mnemonics for the font controls, the checkbox and the Actions button; all of them
   * are created in createControl, which must run first.
   */
  public void applyTheme(MnemonicAssigner mnemonics) {
    this.fontManager.setFontContext(mnemonics);
    this.highlightCurrentLine.attachTo(mnemonics);
    mnemonics.addButton(this.actionsButton);
  }

  private void selectItem(@Nullable StyleKind item) {
    // A null kind does nothing. Otherwise the first Syntax child whose syntaxScope equals the kind
    // is selected and scrolled into view; if no child matches, the selection stays unchanged.
    if (item == null) {
      return;
    }
    for (ColorEntry child : (List<ColorEntry>) this.syntaxItem.getChildren()) {
      if (Objects.equals(child.syntaxScope, item)) {
        this.textView.setSelectedNode(child);
        this.textView.scrollToNode(child);
        return;
      }
    }
  }

  // Default scheme for the current theme.
  @NotNull
  final ConflictColorSettings createScheme() {
    // Builds a new scheme on every call, so callers can change it without touching the settings;
    // the theme is read at call time.
    boolean dark = this.settings.isDark();
    ConflictColorSettings scheme = new ConflictColorSettings();
    if (dark) {
      scheme.applyDarkDefaults();
    } else {
      scheme.applyLightDefaults();
    }
    return scheme;
  }

  /**
   * The order of groups and entries here is the order shown in the tree. Labels must be unique
   * only within one parent, which the adders assert, so Gutter can appear under two groups. Each
   * getter and setter pair reads and writes one property of a ConflictColorSettings.
   */
  private void buildColorItems() {
    ColorEntry textGroup = this.rootItem.addGroup("Foreground");
    textGroup.addColor("Text", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getTextForeground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setTextForeground(color);
    });
    textGroup.addColor("Gutter", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getGutterForeground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setGutterForeground(color);
    });
    textGroup.addColor("Whitespace", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getWhitespaceForeground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setWhitespaceForeground(color);
    });
    textGroup.addColor("Trailing Whitespace", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getTrailingWhitespaceForeground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setTrailingWhitespaceForeground(color);
    });
    textGroup.addColor("Compact Display Separator", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getCompactSeparatorForeground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setCompactSeparatorForeground(color);
    });
    ColorEntry background = this.rootItem.addGroup("Background");
    background.addColor("Editable", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getEditableBackground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setEditableBackground(color);
    });
    background.addColor("Read-Only", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getReadOnlyBackground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setReadOnlyBackground(color);
    });
    background.addColor("Gutter", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getGutterBackground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setGutterBackground(color);
    });
    background.addColor("Current Line", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getCurrentLineBackground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setCurrentLineBackground(color);
    });
    background.addColor("Modified", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getModified();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setModified(color);
    });
    background.addColor("Modified (Light)", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getModifiedLight();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setModifiedLight(color);
    });
    background.addColor("Added", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getAdded();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setAdded(color);
    });
    background.addColor("Added (Light)", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getAddedLight();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setAddedLight(color);
    });
    background.addColor("Removed", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getRemoved();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setRemoved(color);
    });
    background.addColor("Removed (Light)", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getRemovedLight();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setRemovedLight(color);
    });
    background.addColor("Conflict", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getConflictColor();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setConflictColor(color);
    });
    background.addColor("Conflict (Light)", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getConflictLightColor();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setConflictLightColor(color);
    });
    background.addColor("Compact Display Separator", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getCompactSeparatorBackground();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setCompactSeparatorBackground(color);
    });
    // Review Comment exists only when review is enabled; without it, that property is neither
    // loaded into the preview nor written by reload or export.
    if (this.reviewEnabled) {
      background.addColor("Review Comment", (Function<ConflictColorSettings, Color>) (x) -> {
        return x.getCommentBackground();
      }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
        value.setCommentBackground(color);
      });
    }
    ColorEntry ruler = this.rootItem.addGroup("Ruler");
    ruler.addColor("Modified", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getModifiedCS();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setModifiedCS(color);
    });
    ruler.addColor("Added", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getAddedCS();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setAddedCS(color);
    });
    ruler.addColor("Removed", (Function<ConflictColorSettings, Color>) (x) -> {
      return x.getRemovedCS();
    }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
      value.setRemovedCS(color);
    });
    this.syntaxItem = this.rootItem.addGroup("Syntax");
    // Adds one entry for each StyleKind, named by TokenTypeNames and tagged with its kind so
    // selectItem can find it; the lambdas capture the kind from the loop.
    for (StyleKind type : (List<StyleKind>) StyleKind.ALL) {
      this.syntaxItem.addScopedColor(type, TokenTypeNames.getTokenName(type), (Function<ConflictColorSettings, Color>) (x) -> {
        return x.getColor(type);
      }, (BiConsumer<Color, ConflictColorSettings>) (color, value) -> {
        value.setColor(type, color);
      });
    }
    // The root stays hidden, so the four groups show as top-level rows, all expanded.
    this.textView.setRootVisible(false);
    this.textView.setExpanded2(textGroup, true);
    this.textView.setExpanded2(background, true);
    this.textView.setExpanded2(ruler, true);
    this.textView.setExpanded2(this.syntaxItem, true);
  }

  /**
   * Chooses the settings' dark or light scheme according to isDark.
   */
  private ConflictColorSettings getSchemeFor(UndoEvent source) {
    return source.isDark() ? source.getDarkColors() : source.getLightColors();
  }

  private void applyScheme(ConflictColorSettings scheme) {
    // Each entry reads its color from the given scheme, while groups keep null, and then writes it
    // into the preview's scheme; the given scheme is only read. For example, importing a different
    // Text color updates the Text entry and the preview, and the settings change only on a later
    // reload.
    ConflictColorSettings copy = this.colorTree.getHistory();
    ((List<ColorEntry>) this.rootItem.getAllDescendants()).forEach((node) -> {
      node.applyScheme(scheme);
      node.writeTo(copy);
    });
    boolean highlight = scheme.isHighlightCurrentLine();
    this.highlightCurrentLine.setChecked(highlight);
    copy.setHighlightCurrentLine(highlight);
    this.colorTree.refresh();
  }

  private void applyToEditor(ConflictColorSettings scheme) {
    ((List<ColorEntry>) this.rootItem.getAllDescendants()).forEach((node) -> {
      node.writeTo(scheme);
    });
    scheme.setHighlightCurrentLine(this.highlightCurrentLine.isChecked());
  }

  final void importColors() {
    String title = "Import Coloring";
    // Only *.yml files are offered.
    FileDialogLauncher chooser = FileDialogLauncher.forOpening(new LabeledKey("YML-files", "*.yml"), new FileOpenAcceptFilter("Import Coloring"), title);
    chooser.choose((Path) null, this.owner, (Consumer<Path>) (file) -> {
      BooleanFlag corrupted = new BooleanFlag();
      DirtyTrackedSection loaded = SettingsFiles.loadWithBackup(file, corrupted);
      // A raised flag means the read failed, so the user is warned and the current colors stay;
      // getAndSet reads the flag and clears it in one step. Otherwise the loaded section is
      // applied, and the tree is refreshed so its swatches show the new colors.
      if (corrupted.getAndSet(false)) {
        MessageDialog2.warn("sgColorSettingsReadFailed", title, "Failed to read " + PathAliases.replaceAliases(file) + ".", "Details were writteen to the log file.", false, this.owner).show(OptionHandler.NO_OP);
      } else {
        ConflictColorSettings scheme = new ConflictColorSettings(loaded);
        this.applyScheme(scheme);
        this.textView.refreshAll();
      }
    });
  }

  final void exportColors() {
    String title = "Export Coloring";
    FileDialogLauncher chooser = FileDialogLauncher.forSaving(new LabeledKey("YML-files", "*.yml"), FileSaveAcceptFilter.create(title), title);
    chooser.choose((Path)null, this.owner, (Consumer<Path>) (file) -> {
      // Export starts from a new section that is filled from the entries and the checkbox through
      // applyToEditor.
      DirtyTrackedSection props = new DirtyTrackedSection();
      ConflictColorSettings scheme = new ConflictColorSettings(props);
      this.applyToEditor(scheme);
      // saveSettings returning false leads only to a warning; the entries stay unchanged either
      // way.
      if (!SettingsFiles.saveSettings(props, file, false)) {
        MessageDialog2.warn("sgColorSettingsWriteFailed", title, "Failed to write " + PathAliases.replaceAliases(file) + ".", "Details were written to the log file.", false, this.owner).show(OptionHandler.NO_OP);
      }

    });
  }
}
