/*
 * Immutable value pairing a repository with a direction and a scan snapshot. Equality and hashing
 * use all three fields, so relations work as hash set and map keys, and instances of different
 * subclasses never compare equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Relation of a repository with a direction; hashable.
 *
 */
public abstract class DirectedRelation {

    private final RepositoryId repository;
    private final Direction direction;
    private final ScanSnapshot edge;

    @Override
    public String toString()
    {
        // Renders as label, then the key in brackets, the repository, and the snapshot's
        // repository pointing to its branch ref.
        return this.direction.label + " [" + this.edge.getCommitSequenceKey() + "] " + this.repository.toString() + ": " + this.edge.getRepository() + " --> " + this.edge.getBranchRef();
    }

    protected DirectedRelation(@NotNull RepositoryId repository, @NotNull Direction direction, @NotNull ScanSnapshot ref) {
        this.repository = repository;
        this.direction = direction;
        this.edge = ref;
    }

    @Override
    public final int hashCode() {
        // Hashes only the three fields that equals compares, so equal relations get equal hashes.
        return this.direction.hashCode() ^ this.edge.hashCode() ^ this.repository.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Compares exact runtime classes, so instances of different subclasses with the same
        // fields are not equal.
        if (o != null && o.getClass() == this.getClass()) {
            DirectedRelation other = (DirectedRelation)o;
            return Objects.equals(this.direction, other.direction) && Objects.equals(this.edge, other.edge) && Objects.equals(this.repository, other.repository);
        } else {
            return false;
        }
    }

    @NotNull
    public Direction getDirection() {
        return this.direction;
    }

    @NotNull
    public final ScanSnapshot getEdge() {
        return this.edge;
    }

    @NotNull
    public final RepositoryId getRepository() {
        return this.repository;
    }

}
