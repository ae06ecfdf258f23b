/*
 * Holds one changed path as an immutable value. The path is required, while the object id and the
 * change kind may each be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChangedPath {
    private final String path;
    private final Sha1Digest objectId;
    private final ChangeAction changeType;

    public ChangedPath(@NotNull final String _path, @Nullable final Sha1Digest _objectId, @Nullable final ChangeAction _changeType) {
        this.path = _path;
        this.objectId = _objectId;
        this.changeType = _changeType;
    }

    @NotNull
    String getPath() {
        final var p = path;
        return p;
    }

    @Nullable
    Sha1Digest getObjectId() {
        return objectId;
    }

    @Nullable
    ChangeAction getChangeType() {
        return changeType;
    }
}
