/*
 * Work item for one path, flagging whether it was processed and whether it should be
 * post-processed; both flags start false.
 */
package norterex;

import java.nio.file.Path;

class FileTask {
    final Path path;
    boolean processed;
    boolean postProcess;

    FileTask(Path path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path + (processed ? " (processed)" : "") + (!postProcess ? " (don't post-process)" : "");
    }
}
