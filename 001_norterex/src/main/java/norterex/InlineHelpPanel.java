/*
 * Builds a collapsible help area around a control that the caller supplies. The container holds a
 * close label, a styled help text and, as its third child, the described control. A boolean
 * preference under helpKey, true by default, decides whether the help is visible. Clicking the
 * label stores false and relays out, and change notifications also relay out.
 * InlineHelpPanelLayout places the children and sets borderRect, which the paint listener then
 * draws.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

/**
 * A component that displays a large block of context-sensitive help, with the option to hide/collapse it.
 */
public class InlineHelpPanel
{
  final boolean helpOnTop;
  private final String helpKey;
  private final Preferences settings;
  private final Composite container;
  final Label toggleLabel;
  final StyledText helpText;

  private Composite wrapper;
  /**
   * Null until a layout pass with visible help has run; while null, the paint listener draws
   * nothing.
   */
  Rectangle borderRect;

  @NotNull
  public static InlineHelpPanel create(@NotNull Composite parent, @NotNull String text, String helpKey, @NotNull Preferences settings, @NotNull ChangeNotifier changeNotifier)
  {
    return new InlineHelpPanel(parent, false, text, helpKey, settings, changeNotifier);
  }

  private InlineHelpPanel(@NotNull Composite parent, boolean helpOnTop, @NotNull String text, String helpKey, Preferences settings, ChangeNotifier changeNotifier)
  {
    this.helpKey = helpKey;
    this.settings = settings;
    this.helpOnTop = helpOnTop;

    container = WidgetFactory.createPanel(parent);
    container.addPaintListener(paintEvent ->
      {
        if (borderRect == null)
        {
          return;
        }

        GC gc = paintEvent.gc;
        // The previous foreground is restored in finally so that later drawing on the same GC
        // keeps its colour.
        Color oldFg = gc.getForeground();
        try
        {
          gc.setForeground(BorderedPanel.getBorderColor((Control)container));
          gc.drawRectangle(borderRect);
        }
        finally
        {
          gc.setForeground(oldFg);
        }
      });

    toggleLabel = new Label(container, SWT.NONE);
    toggleLabel.setImage(Icons.getErrorSmall());
    ThemeUtils.setSkinClass("inherit", toggleLabel);
    toggleLabel.setCursor(DisplayManager.getSystemCursor(SWT.CURSOR_HAND));
    toggleLabel.addListener(SWT.MouseUp, event -> {
      // Stores the hidden state under the key, so this panel and any other panel reading the same
      // key collapse their help on the next layout.
      settings.putBoolean(helpKey, false);
      refresh();
    });

    helpText = ControlFactory.createStyledText(container, DisplayManager.getDispatcher().getDefaultFont());
    ThemeUtils.setSkinClass("inherit", helpText);
    ControlFactory.applyStyledText(Localization.translateRequired(text, ComponentKind.inlineHelpPanel, parent), new DialogOptions(), helpText);

    container.setLayout(new InlineHelpPanelLayout(this));

    changeNotifier.addListener(o -> refresh());
  }

  @NotNull
  public Composite getContainer()
  {
    return container;
  }

  @Deprecated
  @NotNull
  public Composite getWrapper()
  {
    // Created on the first call as a child of the container, so it becomes the third child that
    // getHelpControl expects.
    if (wrapper == null)
    {
      wrapper = WidgetFactory.createPanel(container);
      ThemeUtils.setSkinClass("inherit", wrapper);
    }

    return wrapper;
  }

  public void refresh()
  {
    container.requestLayout();
  }

  final boolean isHelpVisible()
  {
    return settings.getBoolean(helpKey, true);
  }

  final Control getHelpControl()
  {
    Control[] children = container.getChildren();
    // The container must hold exactly the label, the help text and the provided control, in that
    // order.
    Assertions.assertTrue(children.length == 3);
    return children[2];
  }
}
