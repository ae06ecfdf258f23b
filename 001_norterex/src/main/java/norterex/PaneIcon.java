/*
 * Exposes fixed icons cut from one sprite sheet, one PaneIcon per index from SequenceConstants.
 */
package norterex;

import com.miratra.norterex.Icons;

public final class PaneIcon implements IconProvider {
  /**
   * Declared before the constants so that it is initialized first; the constructors below read it
   * during static initialization and would see null if the order were reversed.
   */
  private static final SpriteSheet iconSource = new SpriteSheet(1, SequenceConstants.nextSlot(), Icons.getSubmodulesImage());
  public static final PaneIcon ICON_VARIANT_A = new PaneIcon(SequenceConstants.slotA);
  public static final PaneIcon ICON_VARIANT_B = new PaneIcon(SequenceConstants.slotB);
  public static final PaneIcon ICON_VARIANT_C = new PaneIcon(SequenceConstants.slotC);
  public static final PaneIcon ICON_VARIANT_D = new PaneIcon(SequenceConstants.slotD);
  public static final PaneIcon ICON_VARIANT_E = new PaneIcon(SequenceConstants.slotE);
  public static final PaneIcon ICON_VARIANT_F = new PaneIcon(SequenceConstants.slotF);
  public static final PaneIcon ICON_VARIANT_G = new PaneIcon(SequenceConstants.slotG);
  public static final PaneIcon ICON_VARIANT_H = new PaneIcon(SequenceConstants.slotH);
  public static final PaneIcon ICON_VARIANT_I = new PaneIcon(SequenceConstants.slotI);
  public static final PaneIcon ICON_VARIANT_J = new PaneIcon(SequenceConstants.slotJ);
  public static final PaneIcon ICON_VARIANT_K = new PaneIcon(SequenceConstants.slotK);
  public static final PaneIcon ICON_VARIANT_L = new PaneIcon(SequenceConstants.slotL);
  public static final PaneIcon ICON_VARIANT_M = new PaneIcon(SequenceConstants.slotM);
  public static final PaneIcon ICON_VARIANT_N = new PaneIcon(SequenceConstants.slotN);
  public static final PaneIcon ICON_VARIANT_O = new PaneIcon(SequenceConstants.slotO);
  public static final PaneIcon ICON_VARIANT_P = new PaneIcon(SequenceConstants.slotP);
  public static final PaneIcon ICON_VARIANT_Q = new PaneIcon(SequenceConstants.slotQ);
  private final PaintableImage icon;

  /**
   * Each icon is the cell in row 0 at the given index, fetched once and kept.
   */
  private PaneIcon(int index) {
    icon = iconSource.getCell(0, index);
  }

  @Override
  public PaintableImage getIcon() {
    return icon;
  }
}
