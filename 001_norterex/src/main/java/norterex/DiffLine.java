/*
 * Holds one parsed patch line: its LineType and the text without the leading marker character.
 * Equality compares class, type and text, and isInOld and isInNew forward to the type, which
 * PatchParser uses to count hunk lines on each side.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A single line from a diff.
 */
public final class DiffLine {

    private final LineType type;
    private final String text;

    /**
     * Equality uses the type and the text. hashCode uses the same fields.
     */
    DiffLine(@NotNull LineType type, @NotNull String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        DiffLine that = (DiffLine)other;
        // Type is compared by identity, which holds because LineType instances are only the fixed
        // constants.
        return Objects.equals(this.text, that.text) && this.type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text);
    }

    public String getText() {
        return text;
    }

    public boolean isInOld() {
        return type.isInOld();
    }

    public boolean isInNew() {
        return type.isInNew();
    }
}
