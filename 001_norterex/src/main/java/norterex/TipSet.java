package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The reachability target: the tips whose history is marked local, and the roots whose history
 * counts as remote (pushed). Two sets with equal tips and roots are equal, so an unchanged target
 * keeps the flags computed for it.
 */
public final class TipSet {
    @NotNull
    final Set tips;
    @NotNull
    final Set roots;

    public TipSet(@NotNull Set tips, @NotNull Set roots) {
        this.tips = tips;
        this.roots = roots;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TipSet)) {
            return false;
        }
        TipSet other = (TipSet) o;
        // Sets are compared by content. Changing a set after the TipSet has been compared or
        // hashed makes equals and hashCode disagree with earlier results.
        return this.tips.equals(other.tips) && this.roots.equals(other.roots);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.tips, this.roots);
    }

    @Override
    public String toString() {
        return "tips=" + this.tips + ";roots=" + this.roots;
    }
}
