/*
 * Indexes rename records both by key and by old path. merge combines two maps, and the heads
 * entries override working-copy entries that have the same key.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RenameMap {
    private static final Logger2 LOG = Log.getLogger("norterex.log.rename");

    public static RenameMap merge(final RenameMap _heads, final RenameMap _workingCopy) {
        // Working-copy entries go in first so that putAll overwrites them with heads entries on
        // equal keys.
        final var filePairToRename = new HashMap(_workingCopy.byKey);
        filePairToRename.putAll(_heads.byKey);
        return new RenameMap(filePairToRename);
    }

    private final Map byKey;
    private final Map byOldPath;

    RenameMap(final Map _fileToRename) {
        // The given map is kept, not copied, so later changes to it show in getByKey but not in
        // byOldPath.
        byKey = _fileToRename;
        byOldPath = new HashMap();
        for (final Object _rename : _fileToRename.values()) {
            final var rename = (RenameInfo) _rename;
            final var oldPath = rename.getOldPath();
            // The first rename seen for an old path wins, and the iteration order of the given map
            // decides which one that is.
            if (byOldPath.containsKey(oldPath)) {
                //Ignore multiple entries with the same old path.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Multiple RENAME-entries with the same old path.");
                }
                continue;
            }
            byOldPath.put(oldPath, rename);
        }
    }

    @Nullable
    public RenameInfo getByKey(final FsPath _key) {
        return (RenameInfo) byKey.get(_key);
    }

    @Nullable
    public RenameInfo getByOldPath(final FsPath _oldPath) {
        return (RenameInfo) byOldPath.get(_oldPath);
    }
}
