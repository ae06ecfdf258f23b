/*
 * Models a symbolic ref that points at another ref by name and can be linked to its resolved
 * target and object id. The two-argument constructor leaves target and id null until link fills
 * them in. equals compares the target and id as well as the names, while hashCode uses only the
 * ref name and target name.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Represents a symbolic REF entry.</p>
 */
class RefAlias extends Ref {
    @NotNull
    private final String name;
    @Nullable
    private Ref target;
    private Sha1Digest objectId;

    public RefAlias(@NotNull final String _refName, @NotNull final String _name) {
        this(_refName, _name, null, null);
    }

    RefAlias(@NotNull final String _refName, @NotNull final String _name, @Nullable final Ref _target, @Nullable final Sha1Digest _objectId) {
        super(_refName);
        this.name = _name;
        this.target = _target;
        this.objectId = _objectId;
    }

    @Override
    public int hashCode() {
        // Target and objectId are left out because link can change them, so the hash stays fixed
        // across linking and still agrees with equals.
        return super.hashCode() ^ name.hashCode();
    }

    @Override
    public boolean equals(final Object _object) {
        if (!super.equals(_object)) {
            return false;
        }
        final var ref = (RefAlias) _object;
        return Objects.equals(name, ref.name) && Objects.equals(objectId, ref.objectId) && Objects.equals(target, ref.target);
    }

    @Override
    public String toString() {
        // The alias name is added in brackets only when it differs from the target's text, and the
        // id only when it differs from the target's id. An unlinked alias prints just its ref
        // name, an arrow and the target name.
        return getRefName() + " -> " + (target != null ? target.toString() : name) + ((target == null || Objects.equals(name, target.toString())) ? "" : " [" + name + "]") + ((target == null || Objects.equals(objectId, target.getObjectId())) ? "" : " [" + objectId + "]");
    }

    @Override
    @NotNull
    public Sha1Digest getObjectId() {
        // The id stays null until link or the four-argument constructor supplies one.
        final var oid = objectId;
        return oid;
    }

    @Override
    public boolean isSymbolic() {
        return true;
    }

    @Override
    public boolean isDetached() {
        return false;
    }

    @Override
    @Nullable
    public Sha1Digest getPeeledObjectId() {
        return null;
    }

    @Override
    @NotNull
    public Ref resolve() {
        // Resolves only one step: an unlinked alias resolves to itself, and a linked one returns
        // its target without resolving that target further.
        final var ref = target != null ? target : this;
        return ref;
    }

    @NotNull
    String getTargetName() {
        final var nm = name;
        return nm;
    }

    void link(@Nullable final Ref _target, @NotNull final Sha1Digest _objectId) {
        this.target = _target;
        this.objectId = _objectId;
    }
}
