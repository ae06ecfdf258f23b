/*
 * Contributes registry tools to a menu through a TreeNavigator. fillMenu wraps the builder and
 * hands it to the subclass's populate. addItems appends, in registry order, every Action from
 * createItem that is non-null and reports itself available.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolMenuContributor implements MenuFiller {
   private final ActionRegistry context;
   private final ToolRegistry registry;

   @Nullable
   protected abstract Action createItem(@NotNull ExternalTool tool);

   protected abstract void populate(@NotNull TreeNavigator navigator);

   protected ToolMenuContributor(
         @NotNull ActionRegistry context,
         @NotNull ToolRegistry registry
   ) {
      this.context = context;
      this.registry = registry;
   }

   @Override
   public void fillMenu(@NotNull MenuBuilder builder) {
      TreeNavigator navigator = new TreeNavigator(builder, this.context);
      this.populate(navigator);
   }

   protected final void addItems(@NotNull TreeNavigator navigator) {
      Iterator iterator = this.registry.getTools().iterator();

      while(iterator.hasNext()) {
         ExternalTool tool = (ExternalTool)iterator.next();
         Action action = this.createItem(tool);
         // A null action skips the tool, and an action that is not available is not added to the
         // tree.
         if (action != null && action.isAvailable()) {
            navigator.getTree().add(action);
         }
      }
   }
}
