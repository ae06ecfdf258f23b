/*
 * Maps each IconIndex slot to a column of the files sprite sheet, with a base icon in row 0 and
 * per-state variants in rows 1 to 5. iconFor picks the provider for a RepoStateIconKind, and the
 * constants are shared instances built once per slot.
 */
package norterex;

import com.miratra.norterex.Icons;
import org.jetbrains.annotations.NotNull;

public final class RepoStateIcon implements IconProvider {
  /**
   * The declaration order here does not matter, because each column comes from the IconIndex value
   * rather than from position.
   */
  public static final RepoStateIcon ICON_SLOT_H = new RepoStateIcon(IconIndex.SLOT_H);
  public static final RepoStateIcon ICON_SLOT_C = new RepoStateIcon(IconIndex.SLOT_C);
  public static final RepoStateIcon ICON_SLOT_A = new RepoStateIcon(IconIndex.SLOT_A);
  public static final RepoStateIcon ICON_SLOT_K = new RepoStateIcon(IconIndex.SLOT_K);
  public static final RepoStateIcon ICON_SLOT_T = new RepoStateIcon(IconIndex.SLOT_T);
  public static final RepoStateIcon ICON_SLOT_V = new RepoStateIcon(IconIndex.SLOT_V);
  public static final RepoStateIcon ICON_SLOT_I = new RepoStateIcon(IconIndex.SLOT_I);
  public static final RepoStateIcon ICON_SLOT_E = new RepoStateIcon(IconIndex.SLOT_E);
  public static final RepoStateIcon ICON_SLOT_F = new RepoStateIcon(IconIndex.SLOT_F);
  public static final RepoStateIcon ICON_SLOT_M = new RepoStateIcon(IconIndex.SLOT_M);
  public static final RepoStateIcon ICON_SLOT_L = new RepoStateIcon(IconIndex.SLOT_L);
  public static final RepoStateIcon ICON_SLOT_J = new RepoStateIcon(IconIndex.SLOT_J);
  public static final RepoStateIcon ICON_SLOT_N = new RepoStateIcon(IconIndex.SLOT_N);
  public static final RepoStateIcon ICON_SLOT_O = new RepoStateIcon(IconIndex.SLOT_O);
  public static final RepoStateIcon ICON_SLOT_P = new RepoStateIcon(IconIndex.SLOT_P);
  public static final RepoStateIcon ICON_SLOT_Q = new RepoStateIcon(IconIndex.SLOT_Q);
  public static final RepoStateIcon ICON_SLOT_R = new RepoStateIcon(IconIndex.SLOT_R);
  public static final RepoStateIcon ICON_SLOT_S = new RepoStateIcon(IconIndex.SLOT_S);
  public static final RepoStateIcon ICON_SLOT_U = new RepoStateIcon(IconIndex.SLOT_U);
  public static final RepoStateIcon ICON_SLOT_G = new RepoStateIcon(IconIndex.SLOT_G);
  public static final RepoStateIcon ICON_SLOT_B = new RepoStateIcon(IconIndex.SLOT_B);
  public static final RepoStateIcon ICON_SLOT_D = new RepoStateIcon(IconIndex.SLOT_D);

  private final PaintableImage icon;
  private final IconProvider handledIcon;
  private final IconProvider expectedIcon;
  private final IconProvider lockableIcon;
  private final IconProvider selfLockedIcon;
  private final IconProvider othersLocksIcon;

  /**
   * The row 0 image is fetched once. The state providers are lambdas, so each of their getIcon
   * calls asks the sprite sheet for the cell again.
   */
  private RepoStateIcon(int index) {
    SpriteSheet spriteSheet = Icons.getFilesIcons();
    icon = spriteSheet.getCell(0, index);
    // Each node state uses its own row of the sprite sheet.
    handledIcon = () -> spriteSheet.getCell(1, index);
    expectedIcon = () -> spriteSheet.getCell(2, index);
    lockableIcon = () -> spriteSheet.getCell(3, index);
    selfLockedIcon = () -> spriteSheet.getCell(4, index);
    othersLocksIcon = () -> spriteSheet.getCell(5, index);
  }

  @Override
  public PaintableImage getIcon() {
    return icon;
  }

  /**
   * The none state returns this object, which gives the row 0 icon. The unexpanded state shares
   * the expected provider in row 2, so those two states look the same.
   */
  public IconProvider iconFor(@NotNull RepoStateIconKind state) {
    if (state == RepoStateIconKind.none) {
      return this;
    } else if (state == RepoStateIconKind.handled) {
      return handledIcon;
    } else if (state == RepoStateIconKind.expected) {
      return expectedIcon;
    } else if (state == RepoStateIconKind.unexpanded) {
      return expectedIcon;
    } else if (state == RepoStateIconKind.lockable) {
      return lockableIcon;
    } else if (state == RepoStateIconKind.selfLocked) {
      return selfLockedIcon;
    } else if (state == RepoStateIconKind.othersLocks) {
      return othersLocksIcon;
    } else {
      // Reached only if a new RepoStateIconKind constant is added without a matching branch here.
      throw new BugException();
    }
  }
}
