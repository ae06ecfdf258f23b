/*
 * Adapts a MenuFiller to PopupMenuFiller by wrapping each menu it is asked to fill in a
 * MenuBuilder. By default disabled items are kept and the popup-root check is on.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultMenuProvider implements PopupMenuFiller {
  private final boolean hideDisabled;
  private final MenuFiller filler;
  private final boolean checkPopupRoot;

  public DefaultMenuProvider(@NotNull MenuFiller filler) {
    this(false, filler);
  }

  public DefaultMenuProvider(boolean hideDisabled, @NotNull MenuFiller filler) {
    this(filler, hideDisabled, true);
  }

  public DefaultMenuProvider(@NotNull MenuFiller filler, boolean hideDisabled, boolean checkPopupRoot) {
    this.hideDisabled = hideDisabled;
    this.filler = filler;
    this.checkPopupRoot = checkPopupRoot;
  }

  @Override
  public void fillMenu(@NotNull Menu menu, @Nullable Point anchorPoint) {
    // The builder's popup-root flag is true only when checking is enabled and MenuBuilder reports
    // the menu as a popup root.
    MenuBuilder menuBuilder = new MenuBuilder(hideDisabled, menu, checkPopupRoot && MenuBuilder.isPopupRoot(menu));
    filler.fillMenu(menuBuilder);
    // getMenu is called only after the filler has added something to the builder.
    if (!menuBuilder.isEmpty()) menuBuilder.getMenu();
  }
}
