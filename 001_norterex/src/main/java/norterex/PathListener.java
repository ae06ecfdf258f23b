/*
 * Callback for paths added or removed; NO_OP is a shared listener that ignores both.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

interface PathListener {
    PathListener NO_OP = new NoOpPathListener();

    void onPathAdded(@NotNull Path path);

    void onPathRemoved(@NotNull Path path);
}
