/*
 * Toolbar model item wrapping one ActionEvent; visiting it calls ItemVisitor.visitAction, and
 * getAction and toString expose the event with no prefix.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ToolbarActionEntry implements ToolbarModelItem
{
    private final ActionEvent action;

    public ToolbarActionEntry(@NotNull ActionEvent action)
    {
        this.action = action;
    }

    @Override
    public void accept(ItemVisitor visitor)
    {
        visitor.visitAction(action);
    }

    @Override
    public String toString()
    {
        return action.toString();
    }

    public ActionEvent getAction()
    {
        return action;
    }
}
