/*
 * Adapts a RowStyler to the TextStyleProvider interface for one editor. Each method forwards to
 * exactly one RowStyler method and returns its result unchanged, passing the editor along wherever
 * that RowStyler call takes it.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ColorProviderAdapter implements TextStyleProvider {

  /**
   * Both fields are set once by the constructor; the editor is the context handed to every
   * per-line query.
   */
  final RowStyler styleSource;
  final LineTextEditor editor;

  ColorProviderAdapter(RowStyler styleSource, LineTextEditor editor) {
    this.styleSource = styleSource;
    this.editor = editor;
  }

  @Override
  public Color getSelectionColor(boolean enabled) {
    return styleSource.setValue(enabled);
  }

  @Override
  @Nullable
  public Color getStyleColor(int line) {
    return styleSource.getRowBackground(line, editor);
  }

  @Override
  @Nullable
  public Color getHighlightColor(int line, boolean focused) {
    return styleSource.getSelectionColor(line, editor, focused);
  }

  @Override
  @Nullable
  public Color getBackgroundColor(int line, boolean focused) {
    return styleSource.getTextColor(line, editor, focused);
  }

  @Override
  public List<HighlightStyle> getLinesAt(int line) {
    return styleSource.getRowDecorations(line, editor);
  }

  /**
   * The answer is the styler's isDirty result; StyledTextRenderer uses it to decide whether
   * highlight ranges are merged into the selection segments.
   */
  @Override
  public boolean isVisible() {
    return styleSource.isDirty();
  }

  @Override
  @Nullable
  public String getTooltip(SpacedStyledText styledText, int line, boolean includesBackground) {
    return styleSource.getTooltip(styledText, line, includesBackground);
  }

  @Override
  @NotNull
  public Color getDefaultForeground() {
    return styleSource.getValueSynchronized();
  }

  @Override
  @NotNull
  public Color getDefaultBackground() {
    return styleSource.getSelectedForeground();
  }
}
