/*
 * Adapts a menu item to MnemonicItem by reading and writing its text directly through the item's
 * own getText and setText.
 */
package norterex;

import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

class MenuItemText extends MnemonicItem {
  final MenuItem item;

  MenuItemText(MenuItem item) {
    this.item = item;
  }

  @Override
  @NotNull
  protected String getText() {
    return item.getText();
  }

  @Override
  protected void setText(@NotNull String text) {
    item.setText(text);
  }
}
