package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The note is missing in the named ref.
 */
public class MissingRefStatus implements RefStatus {
    @NotNull
    private final String refName;

    public MissingRefStatus(@NotNull String refName) {
        this.refName = refName;
    }

    @NotNull
    public String getRefName() {
        return refName;
    }

    @Override
    public boolean equals(Object obj) {
        // Two statuses are equal by ref name alone, so statuses for the same ref collapse into one
        // in sets and maps; hashCode follows the same rule.
        return obj instanceof MissingRefStatus && refName.equals(((MissingRefStatus) obj).refName);
    }

    @Override
    public int hashCode() {
        return refName.hashCode();
    }

    @Override
    public String toString() {
        return "missing in " + refName;
    }
}
