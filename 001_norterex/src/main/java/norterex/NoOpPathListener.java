/*
 * PathListener that ignores every added and removed path; PathListener.NO_OP holds a shared
 * instance.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class NoOpPathListener implements PathListener {

    @Override
    public void onPathAdded(@NotNull Path path) {

    }

    @Override
    public void onPathRemoved(@NotNull Path path) {

    }
}
