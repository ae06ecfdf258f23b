package norterex;

import java.nio.file.Path;
import java.util.function.Predicate;

/**
 * Name filters for recursive deletion.
 */
final class FileCallbacks {
    /**
     * Restricts nothing: every name is accepted, so the whole tree may be deleted.
     */
    static final Predicate NONE = name -> true;

    /**
     * Holds constants only and is not meant to be instantiated.
     */
    private FileCallbacks() {
    }
}
