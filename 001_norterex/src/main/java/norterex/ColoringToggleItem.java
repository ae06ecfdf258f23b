/*
 * Radio-style menu item that applies one graph coloring listener to the log model and keeps its
 * checked state in sync by listening to the model. Selecting it sets the style and, if it has a
 * value, stores that value under "log.graph.coloring"; chooseColoring reads the same key back at
 * startup.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ColoringToggleItem extends Action {
  private final RefLogPanelModel graphSource;
  private final CommitSelectionListener defaultColor;
  @NotNull
  private final Preferences settings;
  @Nullable
  private final String coloringValue;

  @NotNull
  public static CommitSelectionListener chooseColoring(@NotNull final CommitSelectionListener defaultScheme,
                                                       @NotNull final CommitSelectionListener varyingScheme,
                                                       @NotNull final Preferences settings) {
    // Only the exact stored value "varying" picks the varying scheme; a missing key or any other
    // value gives the default scheme.
    return "varying".equals(settings.getString("log.graph.coloring", "default")) ? varyingScheme : defaultScheme;
  }

  public ColoringToggleItem(@NotNull final RefLogPanelModel graphSource, @NotNull final CommitSelectionListener defaultColor,
                            @NotNull final Preferences settings, @Nullable final String coloringValue) {
    super();
    this.graphSource = graphSource;
    this.defaultColor = defaultColor;
    this.settings = settings;
    this.coloringValue = coloringValue;
    this.setRadio(true);
    this.setSelectable(true);
    // Synced once before the listener is registered, so the item is correct before the first model
    // change.
    this.onGraphChanged(graphSource);
    graphSource.addChangeListener(model -> onGraphChanged((RefLogPanelModel) model));
  }

  @Override
  protected void execute() {
    graphSource.setStyle(defaultColor);
    // With a null coloringValue the style changes for this view only and nothing is persisted.
    if (coloringValue != null) {
      settings.putString("log.graph.coloring", coloringValue);
    }
  }

  private void onGraphChanged(final RefLogPanelModel graph) {
    // Identity comparison: the item is checked only when the model holds this exact listener
    // instance.
    setSelected(graph.getStyle() == defaultColor);
  }
}
