/*
 * Wraps a ref name string as a Textual value whose equality, hash and string form all come from
 * that one name.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefName implements Textual {
    private final String name;

    /**
     * True for the same object, including both null; false when only one is null; otherwise
     * compares toText() values, so different Textual kinds match on equal text, such as a Remote
     * named x and a RefName x.
     */
    public static boolean sameName(@Nullable Textual a, @Nullable Textual b) {
        if (a == b) {
            return true;
        } else {
            return a != null && b != null ? Objects.equals(a.toText(), b.toText()) : false;
        }
    }

    public RefName(@NotNull String name) {
        this.name = name;
    }

    @Override
    @NotNull
    public String toText() {
        return this.name;
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Requires the exact same runtime class, so a subclass instance never equals a RefName
        // even with the same name; sameName is the comparison across types.
        return o != null && o.getClass() == this.getClass() ? this.name.equals(((RefName)o).name) : false;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
