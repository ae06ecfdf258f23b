/*
 * Maps string ids to consumers that fill a LazyMenu; handle finds the consumer for an id and
 * passes the menu to it, throwing BugException when none is registered.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class HandlerRegistry implements ActionHandler
{
    private final Map handlers = new HashMap<>();

    @Override
    public void handle(String id, LazyMenu lazyMenu)
    {
        Consumer consumer = (Consumer)handlers.get(id);
        if (consumer == null)
        {
            throw new BugException("No handler registered for " + id);
        }
        consumer.accept(lazyMenu);
    }

    public void register(@NotNull String id, @NotNull Consumer consumer)
    {
        // Each id may be registered only once.
        Assert.assertTrue(!handlers.containsKey(id));
        handlers.put(id, consumer);
    }
}
