package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text editor variant used by the color settings page: no top control, and a line-number ruler
 * as its canvas.
 */
class ColoringPanel extends LineTextEditor {
  ColoringPanel(SyntaxColorPanel colors, Composite parent, RowStyler contentAdapter, FontSettings fontSettings, CompareColorScheme scheme, boolean editable, boolean hidden, boolean parseFullText) {
    super(parent, contentAdapter, fontSettings, scheme, editable, hidden, parseFullText);
  }

  @Override
  @Nullable
  protected Control createTopControl(@NotNull Composite canvas) {
    return null;
  }

  @Override
  @NotNull
  protected ListCanvas createIndicator(@NotNull Composite parent) {
    // The ruler receives this editor so it can read the row count it draws.
    return new LineNumberRuler(parent, this);
  }
}
