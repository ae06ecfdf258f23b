package norterex;

import java.nio.file.FileVisitResult;

/**
 * Maps each result onto the matching java.nio FileVisitResult, so it can be handed straight to a
 * Files.walkFileTree visitor.
 */
public enum VisitResult {

    /**
     * Continue.
     */
    CONTINUE(FileVisitResult.CONTINUE),

    /**
     * Continue without visiting the entries in this directory.
     */
    SKIP_SUBTREE(FileVisitResult.SKIP_SUBTREE),

    /**
     * Terminate.
     */
    TERMINATE(FileVisitResult.TERMINATE);

    /**
     * The java.nio value returned to the file tree walk.
     */
    final FileVisitResult visitResult;

    VisitResult(FileVisitResult visitResult) {
        this.visitResult = visitResult;
    }
}
