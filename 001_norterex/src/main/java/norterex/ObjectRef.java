/*
 * Mutable holder pairing the id a caller asked for with the object returned for it. altId is set
 * only when the object's own id differs from the requested one; otherwise it is null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ObjectRef {

    @NotNull
    GitObject object;

    @NotNull
    public Sha1Digest id;

    @Nullable
    public Sha1Digest altId;

    public ObjectRef set(@NotNull Sha1Digest id, @NotNull GitObject object) {
        Sha1Digest actualId = object.getId();
        this.object = object;
        this.id = id;
        this.altId = Objects.equals(id, actualId) ? null : actualId;
        return this;
    }
}
