package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log window's branch menus take from the window: the hosting provider integration, if
 * any, the window's actions and the application context.
 */
final class ViewController
{
    /**
     * Null when there is no hosting provider integration; menus must check it before use.
     */
    @Nullable
    final ReviewCallbacks hostingItems;
    /**
     * The window's actions, shared by all branch menus of that window.
     */
    @NotNull
    final ActionRegistry actionRegistry;
    @NotNull
    final AppContext appContext;


    ViewController(@Nullable final ReviewCallbacks hostingItems, @NotNull final ActionRegistry actionRegistry, @NotNull final AppContext appContext)
    {
        this.hostingItems = hostingItems;
        this.actionRegistry = actionRegistry;
        this.appContext = appContext;
    }
}
