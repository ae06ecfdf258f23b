/*
 * Menu entry holding one ActionEvent; visiting it calls MenuVisitor.visitAction, and toString
 * prefixes the event with "action ".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ActionEntry implements MenuEntry
{
    private final ActionEvent action;

    public ActionEntry(@NotNull ActionEvent action)
    {
        this.action = action;
    }

    @Override
    public void accept(@NotNull MenuVisitor context)
    {
        context.visitAction(action);
    }

    @Override
    public String toString()
    {
        return "action " + action.toString();
    }

}
