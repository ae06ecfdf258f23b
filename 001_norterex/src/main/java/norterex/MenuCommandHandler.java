/*
 * Menu visitor that copies a menu model into a MenuBuilder: a separator only marks one as needed,
 * and each action event is resolved through the registry and added only if it is found.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MenuCommandHandler extends MenuVisitor {
   final MenuBuilder view;
   final ActionRegistry command;

   MenuCommandHandler(MainMenus menus, MenuBuilder view, ActionRegistry command) {
      this.view = view;
      this.command = command;
   }

   @Override
   protected void visitSeparator() {
      this.view.markSeparatorNeeded();
   }

   @Override
   protected void visitAction(@NotNull ActionEvent event) {
      Action action = this.command.findAction(event);
      this.view.addIfPresent(action);
   }
}
