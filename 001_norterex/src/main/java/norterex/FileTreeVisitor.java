package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A visitor of the files in a file tree.
 **/
public interface FileTreeVisitor {
    /**
     * Invoked for a directory before entries in the directory are visited.
     */
    VisitResult preVisitDirectory(Path dir, boolean ignored, boolean attrsRetrievalFailed) throws IOException;

    /**
     * Receives the collected visits once the walk is done.
     */
    void finish(List fileVisits);

    /**
     * Invoked for a file in a directory.
     */
    WalkAction visitFile(Path file, @Nullable FileStat attrs) throws IOException;

    /**
     * Invoked for a directory after entries in the directory have been visited.
     */
    void postVisitDirectory(Path dir, boolean ignored);
}
