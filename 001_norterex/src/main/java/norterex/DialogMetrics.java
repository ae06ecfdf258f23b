/*
 * Holds one fixed set of dialog layout measurements: insets, minimum size, gaps, tab width and
 * padding. Because the constructor is private, these values are reached only through the shared
 * default instance. Margins take top, right, bottom, left in that order, as getFrameInsets shows
 * when it rebuilds them.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

public class DialogMetrics {

  /**
   * The only instance: frame insets 4,3,3,4, dialog insets 10,9,9,10, then minWidth 10, minHeight
   * 5, gap 4, iconGap 16, tabWidth 8 and padding 20.
   */
  private static DialogMetrics defaults = new DialogMetrics(new Margins(4, 3, 3, 4), new Margins(10, 9, 9, 10), 10, 5, 4, 16, 8, 20);

  private final Margins frameInsets;
  private final Margins dialogInsets;

  private final int minWidth;
  private final int minHeight;

  private final int gap;
  private final int iconGap;

  private final int tabWidth;
  private final int padding;

  public static DialogMetrics getDefaults() {
    return defaults;
  }

  private DialogMetrics(Margins frameInsets, Margins dialogInsets, int minWidth, int minHeight,
                        int gap, int iconGap, int tabWidth, int padding) {
    if (frameInsets == null) {
      throw new NullPointerException("frameInsets must not be null");
    }
    if (dialogInsets == null) {
      throw new NullPointerException("dialogInsets must not be null");
    }

    this.frameInsets = frameInsets;
    this.dialogInsets = dialogInsets;

    this.minWidth = minWidth;
    this.minHeight = minHeight;

    this.gap = gap;
    this.iconGap = iconGap;

    this.tabWidth = tabWidth;
    this.padding = padding;
  }

  public Margins getFrameInsets() {
    // A new Margins is built on each call, so the caller never holds the stored instance.
    return new Margins(frameInsets.top, frameInsets.right, frameInsets.bottom, frameInsets.left);
  }

  public Margins getScaledDialogInsets(Control control) {
    // Dialog insets are multiplied by the control's DPI factor; with a factor of 2 the defaults
    // become 20,18,18,20.
    int dpiFactor = WidgetUtils.getDpiFactorOf(control);
    return new Margins(dialogInsets.top * dpiFactor, dialogInsets.right * dpiFactor,
                       dialogInsets.bottom * dpiFactor, dialogInsets.left * dpiFactor);
  }

  public int getMinWidth() {
    return minWidth;
  }

  public int getMinHeight() {
    return minHeight;
  }

  public int getGap() {
    return gap;
  }

  public int getIconGap() {
    return iconGap;
  }

  public int getTabWidth() {
    return tabWidth;
  }

  public int getPadding() {
    return padding;
  }
}
