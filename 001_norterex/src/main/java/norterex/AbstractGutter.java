package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container with an optional top control, an optional stripe bar in a side gutter, an indicator
 * column and the body control. Child layout and border painting are both derived from the same
 * fields, so they have to change together.
 */
abstract class AbstractGutter implements DisposalCondition {

  private final Composite container;
  private final CompareColorScheme colors;

  private final boolean mirrored;
  private final int markerWidth;
  private final int borderWidth;

  private final int scale;

  private Control topControl;
  private StripeBar sideControl;
  private ListCanvas indicator;
  private Control bottomControl;

  private boolean expanded = true;
  private boolean atLeft = true;

  private int indicatorWidth;
  private int sideHeight;
  private int indicatorHeight;
  private Boolean sideOverride;
  private boolean showTopLine;
  private boolean showBottomLine;
  private boolean compact;

  /**
   * Creates the optional control above the body.
   * May return {@code null} if there is none.
   */
  @Nullable
  protected abstract Control createTopControl(@NotNull Composite parent);

  /**
   * The embedded content, under {@link #createTopControl(Composite)}.
   * Must never be null.
   */
  @NotNull
  protected abstract Control createBottomControl(@NotNull Composite parent);

  /**
   * Must never return {@code null}.
   */
  @NotNull
  protected abstract ListCanvas createIndicator(@NotNull Composite parent);

  /**
   * Only consulted if there is no top control and {@link #getSideOverride()} is {@code null}.
   * The default implementation simply returns {@code true}.
   */
  protected boolean isTopLineNeeded() {
    return true;
  }

  /**
   * Only consulted if there is no top control and {@link #getSideOverride()} is {@code null}.
   * The default implementation simply returns {@code true}.
   */
  protected boolean isBottomLineNeeded() {
    return true;
  }

  /**
   * If the result is not {@code null}, the left and right borders are not drawn.
   * The default implementation simply returns {@code null}.
   *
   * @see #isTopLineNeeded()
   * @see #isBottomLineNeeded()
   */
  @Nullable
  protected Boolean getSideOverride() {
    return null;
  }

  protected AbstractGutter(@NotNull Composite parent, @NotNull CompareColorScheme colors, boolean mirrored) {
    this.colors = colors;
    this.mirrored = mirrored;

    // Only mirrored gutters reserve room: 8 units for the marker plus 1 for the border, each
    // multiplied by the DPI scale, so at scale 2 the gutter is (8 + 1) * 2 = 18 px wide.
    markerWidth = mirrored ? 8 : 0;
    borderWidth = mirrored ? 1 : 0;

    // NO_BACKGROUND works because the paint listener fills every visible gap itself.
    container = new Composite(parent, SWT.NO_BACKGROUND);
    container.setLayout(new GutterLayout(this));
    container.addListener(SWT.Paint, this::paint);

    // The scale is read once here, so a later DPI change does not affect already built gutters.
    scale = WidgetUtils.getDpiFactorOf(container);
  }

  public final boolean hasTopControl() {
    return topControl != null;
  }

  public final void setLeftAligned(boolean value) {
    if (value == atLeft) return;
    atLeft = value;
    relayout();
  }

  protected void setExpanded(boolean value) {
    if (value == expanded) return;
    expanded = value;
    // Called before createControls() has run, indicator is still null and this throws.
    indicator.setVisible(value);
    relayout();
  }

  /**
   * @return {@code null} if {@link #mirrored} is {@code false}, the stripes bar otherwise.
   */
  @Nullable
  public final StripeBar getSideControl() {
    return sideControl;
  }

  @NotNull
  public final ListCanvas getIndicator() {
    return indicator;
  }

  protected final void setIndicatorWidth(int value) {
    if (value == indicatorWidth) return;
    indicatorWidth = value;
    relayout();
  }

  protected final void setSideHeight(int value) {
    if (value == sideHeight) return;
    sideHeight = value;
    relayout();
  }

  protected final void setIndicatorHeight(int value) {
    if (value == indicatorHeight) return;
    indicatorHeight = value;
    relayout();
  }

  public final int getGap() {
    return 5 * scale;
  }

  public final int getHeaderHeight() {
    return topControl != null ? topControl.getSize().y : 0;
  }

  public final int getGutterWidth() {
    return (markerWidth + borderWidth) * scale;
  }

  /**
   * Creates the {@link #topControl}, {@link #sideControl}, {@link #bottomControl}, and {@link #indicator}.
   * (Disposed along with their {@link #container} parent.)
   */
  protected final void createControls() {
    topControl = createTopControl(container);
    sideControl = mirrored ? new StripeBar(container) : null;
    bottomControl = createBottomControl(container);
    indicator = createIndicator(container);
    var hasTopControl = topControl != null;
    sideOverride = getSideOverride();
    // A top control always forces both trim lines, whatever getSideOverride() returns.
    showTopLine = hasTopControl || sideOverride == null && isTopLineNeeded();
    showBottomLine = hasTopControl || sideOverride == null && isBottomLineNeeded();
  }

  public final Composite getComposite() {
    return container;
  }

  @Override
  public final boolean isDisposed() {
    return container.isDisposed();
  }

  protected final void refresh() {
    container.update();
  }

  public final Display getDisplay() {
    return container.getDisplay();
  }

  public final boolean isVisible() {
    return container.isVisible();
  }

  public final Point getSize() {
    return container.getSize();
  }

  public final void resize(@NotNull Point size) {
    Sizes.setSize(container, size);
  }

  public final boolean isEnabled() {
    return container.isEnabled();
  }

  public void setCompact(boolean value) {
    if (compact == value) return;

    compact = value;
    // Compact mode changes the body height, so child layouts are flushed as well.
    container.layout(true, true);
  }

  private void relayout() {
    container.layout();
    container.redraw();
  }

  final Point computePreferredSize(boolean useCache) {
    // The 200 x 100 base is multiplied by the scale. indicatorWidth is added as is, so it is
    // already in pixels.
    int height = 100 * scale;
    if (topControl != null) height += Sizes.computeSize(topControl, useCache).y + 5 * scale;
    if (showTopLine) ++height;

    int width = 200 * scale;
    width += markerWidth * scale + borderWidth * scale;
    if (expanded) width += indicatorWidth;
    // The 1 px left and right border lines are not scaled, matching the single-pixel lines drawn
    // in paint().
    width += 2 /* left + right border */;

    return new Point(width, height);
  }

  final void layoutContainer(boolean useCache) {
    Point size = container.getSize();
    int x = 0;
    // The stripe bar takes the outer marker column: x = 0 on the left, or size.x - 8 * scale on
    // the right.
    int sideX = atLeft ? x : size.x - markerWidth * scale;
    int width = size.x - (markerWidth + borderWidth) * scale;
    x = atLeft ? (markerWidth + borderWidth) * scale : 0;

    int y = 0;
    if (topControl != null) {
      int height = Sizes.computeSize(topControl, useCache).y;
      Sizes.setBounds(x, y, width, height, topControl);
      // A gap of 5 * scale separates the top control from the body. paint() relies on the same gap
      // in its fromY and sideY values.
      y += height + 5 * scale;
    }
    if (sideControl != null) Sizes.setBounds(sideX, y, markerWidth * scale, sideHeight, sideControl);

    // Skip the 1 px top trim line so the body does not cover it.
    if (showTopLine) ++y;

    if (expanded) {
      if (sideOverride == null) {
        // Step past the 1 px left border, which paint() draws only when sideOverride is null.
        ++x;
        --width;
      }
      Sizes.setBounds(x, y, indicatorWidth, indicatorHeight, indicator);

      x += indicatorWidth;
      width -= indicatorWidth;
    }

    int height = size.y - y;
    // In compact mode no bottom line is painted, so the body may use that last row.
    if (showBottomLine && !compact) --height; // leave room for the bottom line

    if (sideOverride == null) {
      ++x;
      // Take off 1 px for the left and 1 px for the right border. The indicator case already moved
      // x by one, so x moves again past the border line that follows the indicator.
      width -= 2;
    }

    Sizes.setBounds(x, y, width, height, bottomControl);
  }

  private void paint(Event e) {
    e.gc.setBackground(colors.getControlColor(container));

    // the whole rectangle; -1 is to show the bounds
    Point size = container.getSize();
    int fromX = 0;
    // The right and bottom edges are inclusive pixel coordinates, hence size - 1.
    int toX = size.x - 1;
    if (atLeft) fromX += (markerWidth + borderWidth) * scale;
    else toX -= (markerWidth + borderWidth) * scale;
    int fromY = 0;
    int toY = size.y - 1;
    if (topControl != null) fromY += topControl.getSize().y + 5 * scale;

    // [optional] top trim (a line)
    int sideY = fromY;
    int sideBottomY = sideY + sideHeight;
    if (showTopLine) {
      drawHorizontalLine(fromX, fromY, toX - fromX + 1, e);
      ++fromY;
    }

    // [optional] indicator (a rectangle, union a column and a line)
    int indicatorX = fromX;
    int indicatorY = fromY + indicatorHeight;
    if (expanded) {
      // column
      drawVerticalLine(indicatorX, fromY, indicatorHeight + 1, e);
      // line
      drawHorizontalLine(indicatorX + 1, indicatorY, indicatorWidth, e);
      // The body area starts after the indicator and its 1 px column line.
      fromX += indicatorWidth + 1;
    }

    if (showBottomLine && !compact) {
      // bottom trim (a line)
      drawHorizontalLine(fromX, toY, toX - fromX + 1, e);
      --toY;
    }

    if (sideOverride == null) {
      // left border (a line)
      drawVerticalLine(fromX, fromY, toY - fromY + 1, e);

      // right border (a line)
      drawVerticalLine(toX, fromY, toY - fromY + 1, e);
    }

    // Below this point only gutter areas and gaps are filled, using the container background
    // instead of the control color.
    e.gc.setBackground(container.getBackground());

    // marker area below the side control, then the border column next to it
    if (atLeft) {
      // Fill only the marker area below the stripe bar, so the bar itself is not painted over.
      e.gc.fillRectangle(0, sideBottomY, markerWidth * scale, size.y - sideBottomY);
      e.gc.fillRectangle(markerWidth * scale, 0, borderWidth * scale, size.y);
    }
    else {
      e.gc.fillRectangle(size.x - markerWidth * scale, sideBottomY, markerWidth * scale, size.y - sideBottomY);
      e.gc.fillRectangle(size.x - (markerWidth + borderWidth) * scale, 0, borderWidth * scale, size.y);
    }

    // sideY > 0 exactly when a top control exists, since it then includes its height plus the gap.
    if (sideY > 0) {
      // empty gap on top
      e.gc.fillRectangle(0, sideY - 5 * scale, size.x, 5 * scale);
      // the gutter part beside the top control
      e.gc.fillRectangle(atLeft ? 0 : size.x - (markerWidth + borderWidth) * scale, 0, (markerWidth + borderWidth) * scale, sideY - 5 * scale);
    }

    if (expanded) {
      // below the indicator: column
      e.gc.fillRectangle(indicatorX, indicatorY + 1, indicatorWidth + 1, size.y - indicatorY - 1);
    }
  }

  private void drawVerticalLine(int x, int y, int height, Event e) {
    e.gc.fillRectangle(x, y, 1, height);
  }

  private void drawHorizontalLine(int x, int y, int width, Event e) {
    e.gc.fillRectangle(x, y, width, 1);
  }
}
