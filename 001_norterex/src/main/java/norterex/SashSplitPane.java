package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two sides beside each other with the connector between them, or one over the other, with a
 * control below both and the synchronizing scroll bar at the right. The connector only shows
 * while the sides are beside each other and not collapsed.
 */
abstract class SashSplitPane extends AbstractSliderPanel {
  private Composite body;
  private Control leftControl;
  private Control rightControl;
  @Nullable
  private ConnectorPanel contentView;
  @Nullable
  private Control bottomControl;
  private boolean stacked;
  private boolean collapsed;

  protected SashSplitPane(boolean sliderVisible, @NotNull CompareColorScheme colors) {
    super(sliderVisible, false, colors);
  }

  @NotNull
  protected abstract Control createLeftControl(@NotNull Composite parent);

  @NotNull
  protected abstract Control createRightControl(@NotNull Composite parent);

  @NotNull
  protected abstract ConnectorPanel createContentView(@NotNull Composite parent);

  /**
   * The control below both sides, or null for none.
   */
  @Nullable
  protected abstract Control createBottomControl(@NotNull Composite parent);

  /**
   * Called after the sides were laid out anew because stacked or collapsed changed.
   */
  protected void onLayoutChanged() {
  }

  @Override
  protected final Control createContent(Composite parent) {
    body = WidgetFactory.createPanel(parent);
    leftControl = createLeftControl(body);
    contentView = createContentView(body);
    rightControl = createRightControl(body);
    bottomControl = createBottomControl(body);
    applyLayout();
    return body;
  }

  /**
   * Null until the content is created.
   */
  @Nullable
  public final ConnectorPanel getContentView() {
    return contentView;
  }

  public final boolean hasFocus() {
    return WidgetUtils.hasFocusInside(getContainer());
  }

  public final boolean isAnyDisposed() {
    return getContainer() == null || getContainer().isDisposed()
        || leftControl.isDisposed() || rightControl.isDisposed();
  }

  public final boolean isStacked() {
    return stacked;
  }

  public final void setStacked(boolean value) {
    if (stacked == value) return;
    stacked = value;
    relayout();
  }

  public final boolean isCollapsed() {
    return collapsed;
  }

  public final void setCollapsed(boolean value) {
    if (collapsed == value) return;
    collapsed = value;
    relayout();
  }

  private void relayout() {
    // Before the content exists only the flags are stored; createContent applies them.
    if (body == null) return;
    body.setRedraw(false);
    try {
      applyLayout();
    } finally {
      body.setRedraw(true);
    }
    onLayoutChanged();
  }

  private void applyLayout() {
    boolean connectorShown = !stacked && !collapsed;
    int columns = stacked ? 1 : connectorShown ? 3 : 2;
    GridLayout layout = new GridLayout(columns, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    body.setLayout(layout);

    leftControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    rightControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    GridData connectorData = new GridData(SWT.FILL, SWT.FILL, false, true);
    connectorData.widthHint = 60 * WidgetUtils.getDpiFactorOf(body);
    connectorData.exclude = !connectorShown;
    contentView.setLayoutData(connectorData);
    contentView.setVisible(connectorShown);

    if (bottomControl != null) {
      bottomControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1));
    }
    body.layout(true, true);
  }
}
