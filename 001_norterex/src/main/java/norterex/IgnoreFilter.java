/*
 * Decides whether a change to a path should be ignored; NONE ignores nothing.
 */
package norterex;

import java.nio.file.Path;

public interface IgnoreFilter {

    IgnoreFilter NONE = (fileOrCollection, type, comment) -> false;

    boolean shallIgnore(FsPath path, ChangeType changeType, Path target);
}
