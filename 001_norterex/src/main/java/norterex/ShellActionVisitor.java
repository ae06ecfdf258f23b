/*
 * Visits menu contents and, for each action event that the registry can resolve, installs that
 * action's shortcut handler on the shell. Events without an action are skipped.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellActionVisitor extends MenuVisitor {

    final ActionRegistry actions;
    final Shell shell;

    ShellActionVisitor(MenuBarModel menuBuilder2, ActionRegistry actions, Shell shell) {
        this.actions = actions;
        this.shell = shell;
    }

    @Override
    protected void visitAction(@NotNull ActionEvent event) {
        Action action = actions.findAction(event);
        if (action == null) {
            return;
        }
        
        ShortcutDispatcher.addShortcutHandler(action, shell);
    }
}
