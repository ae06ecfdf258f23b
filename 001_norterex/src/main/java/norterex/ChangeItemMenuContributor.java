/*
 * Callback that adds menu entries for a non-null list of change items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ChangeItemMenuContributor {
  void fillMenu(MenuBuilder builder, @NotNull List<ItemRef> changeItems);
}
