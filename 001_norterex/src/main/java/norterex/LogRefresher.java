package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external tools menu of a file Log window; each tool item takes the log's selection as it
 * is when the menu is rebuilt.
 */
final class LogRefresher extends ToolMenuBuilder {
    final LogFileFrame frame;

    LogRefresher(LogFileFrame frame, ToolRegistry tools) {
        super(tools);
        this.frame = frame;
    }

    /**
     * Tools that do not apply to the current selection are left out by returning null.
     */
    @Nullable
    @Override
    protected Action createItem(@NotNull ExternalTool tool) {
        // The frame builds the item from the selection it has at menu rebuild time; a null result
        // leaves the tool out.
        return this.frame.createViewerFor(tool);
    }

    @Override
    protected void configureItem(@NotNull Action action) {
        action.dispose();
    }
}
