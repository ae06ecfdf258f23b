package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * What compare and merge views take from the application: colours, editor settings, file
 * patterns, the executor that runs comparisons, the font and text settings that registered
 * panes follow, and the search history of their find bars.
 */
public interface CompareExecutorContext extends SearchSettingsHolder {
  /**
   * Colours are tied to an SWT display, so they are asked for per display.
   */
  @NotNull
  ConflictColors createFor(@NotNull Display display);

  @NotNull
  DiffColorScheme createColorScheme(@NotNull Display display);

  @NotNull
  FontSettings getFontSettings();

  @NotNull
  FilePatternModel getFilePatterns();

  /**
   * Comparisons of the views are run on this executor.
   */
  @NotNull
  Executor getExecutor();

  /**
   * From now on the pane gets the current font and every later one.
   */
  void register(@NotNull TextPane pane);

  /**
   * The pane gets no further font; its window calls this when it closes.
   */
  void unregister(@NotNull TextPane pane);

  /**
   * Applies the current text settings (the font) to the pane; the caller refreshes it.
   */
  void applyTo(@NotNull TextPane pane);
}
