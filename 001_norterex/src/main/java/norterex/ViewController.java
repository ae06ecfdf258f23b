package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log window's branch menus take from the window: the hosting provider integration, if
 * any, and the window's actions.
 */
final class ViewController
{
    @Nullable
    final ReviewCallbacks hostingItems;
    @NotNull
    final ActionRegistry actionRegistry;


    ViewController(@Nullable final ReviewCallbacks hostingItems, @NotNull final ActionRegistry actionRegistry)
    {
        this.hostingItems = hostingItems;
        this.actionRegistry = actionRegistry;
    }
}
