/*
 * Wraps a string property value and adds two sentinels, SET and UNSET, whose original is null.
 * Because equals compares both fields, SET_VALUE differs from of("SET"), although they share a
 * hash code and toString text.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class PropertyValue {
    /**
     * With a null original, getOriginal returns null only for these two sentinels.
     */
    public static final PropertyValue SET_VALUE = new PropertyValue(null, "SET");
    public static final PropertyValue UNSET_VALUE = new PropertyValue(null, "UNSET");

    private final String original;
    private final String text;

    public static PropertyValue of(String value) {
        // Null is rejected here, so every value made through this factory has a non-null original
        // equal to its text.
        if (value == null) {
            throw new IllegalArgumentException();
        }
        return new PropertyValue(value, value);
    }

    private PropertyValue(@Nullable String original, String text) {
        this.original = original;
        this.text = text;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        PropertyValue other = (PropertyValue) o;
        return Objects.equals(text, other.text) && Objects.equals(original, other.original);
    }

    @Override
    public int hashCode() {
        // Hashing only the text is consistent with equals, because equal values always have equal
        // text.
        return text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }

    @Nullable
    public String getOriginal() {
        return original;
    }
}
