/*
 * Menu entry holding a string id; visiting it calls MenuVisitor.visitId, and toString renders it
 * as "id " plus the id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class IdEntry implements MenuEntry
{
    private final String id;

    public IdEntry(@NotNull String id)
    {
        this.id = id;
    }

    @Override
    public void accept(@NotNull MenuVisitor context)
    {
        context.visitId(id);
    }

    @Override
    public String toString()
    {
        return "id " + id;
    }

}
