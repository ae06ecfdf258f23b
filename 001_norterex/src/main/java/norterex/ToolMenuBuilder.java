/*
 * Rebuilds the tool entries of one SWT menu from the registry. attachTo stores the menu and
 * triggers rebuild, which disposes earlier tool and placeholder items and creates one item for
 * each Action that createItem returns. It then assigns mnemonics across both the kept and the new
 * items. Nothing happens until a menu is attached, and accept lets the builder act as a callback
 * that receives a LazyMenu.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one menu's tool items in step with the registry, marking its own items with the
 * "miratra.tool" data key.
 */
public abstract class ToolMenuBuilder implements Consumer {
   private final Set toolIds;
   private final ToolRegistry registry;
   private Menu menu;

   @Nullable
   protected abstract Action createItem(@NotNull ExternalTool tool);

   protected abstract void configureItem(@NotNull Action action);

   protected ToolMenuBuilder(@NotNull ToolRegistry registry) {
      this.toolIds = new HashSet();
      this.registry = registry;
   }

   public void attachTo(@NotNull LazyMenu lazyMenu) {
      this.menu = lazyMenu.getMenu();
      this.rebuild();
   }

   public void rebuild() {
      if (this.menu != null) {
         MnemonicAssigner assigner = MnemonicAssigner.create();
         int index = this.menu.getItemCount();

         // remove previously added tool items, keep all other items
         while(index-- > 0) {
            MenuItem item = this.menu.getItem(index);
            Object data = item.getData("miratra.tool");
            if (data instanceof Action) {
               // The old action is passed to configureItem before its item is disposed.
               this.configureItem((Action)data);
               item.dispose();
            } else if (data == "miratra.tool") {
               item.dispose();
            } else {
               assigner.addMenuItem(item);
            }
         }

         // toolIds holds the created Action objects, not tool ids; getItems exposes them
         // read-only.
         this.toolIds.clear();
         boolean empty = true;
         Iterator iterator = this.registry.getTools().iterator();

         while(iterator.hasNext()) {
            ExternalTool tool = (ExternalTool)iterator.next();
            Action action = this.createItem(tool);
            if (action != null) {
               this.toolIds.add(action);
               MenuItem toolItem = ButtonFactory.createMenuItem(action, this.menu);
               toolItem.setData("miratra.tool", action);
               assigner.addMenuItem(toolItem);
               empty = false;
            }
         }

         // This runs once, after all items exist, so mnemonics are chosen over the kept and new
         // items together.
         assigner.assign();
         if (empty) {
            MenuItem placeholder = new MenuItem(this.menu, 8);
            placeholder.setText("<No tool configured>");
            placeholder.setEnabled(false);
            placeholder.setData("miratra.tool", "miratra.tool");
         }
      }
   }

   public Set getItems() {
      return Collections.unmodifiableSet(this.toolIds);
   }

   @Override
   public void accept(@NotNull Object lazyMenu) {
      this.attachTo((LazyMenu)lazyMenu);
   }
}
