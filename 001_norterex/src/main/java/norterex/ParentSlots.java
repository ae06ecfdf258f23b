/*
 * Immutable holder for up to four cache entries, one per conflict stage: fully merged maps to
 * slotA, base to slotB, ours to slotC and theirs to slotD. with, get and has all use this same
 * mapping, and any other stage throws BugException. Instances come only from with, which builds a
 * new holder and leaves the old one unchanged.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Up to four slots for filling parent references.
 *
 */
public final class ParentSlots {
    /**
     * A null old holder counts as all slots empty, and the assertion requires the target slot to
     * be empty. For example, with(null, OURS, k) fills only slotC; passing that result with BASE
     * and k2 keeps k and adds k2 to slotB.
     */
    public static ParentSlots with(@Nullable ParentSlots old, @NotNull ConflictStage stage, @NotNull CacheEntryInfo key) {
        if (stage == ConflictStage.FULLY_MERGED) {
            Assertions.assertTrue(old == null || old.slotA == null);
            return new ParentSlots(key, old != null ? old.slotB : null, old != null ? old.slotC : null, old != null ? old.slotD : null);
        }
        if (stage == ConflictStage.BASE) {
            Assertions.assertTrue(old == null || old.slotB == null);
            return new ParentSlots(old != null ? old.slotA : null, key, old != null ? old.slotC : null, old != null ? old.slotD : null);
        }
        if (stage == ConflictStage.OURS) {
            Assertions.assertTrue(old == null || old.slotC == null);
            return new ParentSlots(old != null ? old.slotA : null, old != null ? old.slotB : null, key, old != null ? old.slotD : null);
        }
        if (stage == ConflictStage.THEIRS) {
            Assertions.assertTrue(old == null || old.slotD == null);
            return new ParentSlots(old != null ? old.slotA : null, old != null ? old.slotB : null, old != null ? old.slotC : null, key);
        }

        throw new BugException();
    }

    public final CacheEntryInfo slotA;
    public final CacheEntryInfo slotB;
    public final CacheEntryInfo slotC;
    public final CacheEntryInfo slotD;

    private ParentSlots(@Nullable CacheEntryInfo a, @Nullable CacheEntryInfo b, @Nullable CacheEntryInfo c, @Nullable CacheEntryInfo d) {
        this.slotA = a;
        this.slotB = b;
        this.slotC = c;
        this.slotD = d;
    }

    /**
     * Retrieves the entry for the given stage.
     *
     * @param stage
     *            the stage to get
     *
     * @return the entry for this stage, or null if not present
     */
    public @Nullable CacheEntryInfo get(ConflictStage stage) {
        if (stage == ConflictStage.FULLY_MERGED) {
            return slotA;
        }
        if (stage == ConflictStage.BASE) {
            return slotB;
        }
        if (stage == ConflictStage.OURS) {
            return slotC;
        }
        if (stage == ConflictStage.THEIRS) {
            return slotD;
        }

        throw new BugException();
    }

    public boolean has(ConflictStage stage) {
        if (stage == ConflictStage.FULLY_MERGED) {
            return slotA != null;
        }
        if (stage == ConflictStage.BASE) {
            return slotB != null;
        }
        if (stage == ConflictStage.OURS) {
            return slotC != null;
        }
        if (stage == ConflictStage.THEIRS) {
            return slotD != null;
        }

        throw new BugException();
    }

    /**
     * Only the base, ours and theirs slots are counted; a holder with only the fully merged entry
     * returns false.
     */
    public boolean hasAny() {
        return slotB != null || slotC != null || slotD != null;
    }

    @Override
    public int hashCode() {
        // Hash and equality compare each of the four slots using its own equals, with two null
        // slots counting as equal.
        return Objects.hash(slotA, slotB, slotC, slotD);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof ParentSlots) {
            ParentSlots another = (ParentSlots) other;

            return Objects.equals(slotA, another.slotA) &&
                    Objects.equals(slotB, another.slotB) &&
                    Objects.equals(slotC, another.slotC) &&
                    Objects.equals(slotD, another.slotD);
        }
        return false;
    }
}
