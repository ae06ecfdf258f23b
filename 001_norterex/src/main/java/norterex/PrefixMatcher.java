/*
 * Matches a SHA-1 digest when its hex string starts with the stored prefix; subclasses supply the
 * rest of ValueMatcher. Two matchers are equal only when they have the same concrete class and the
 * same prefix.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class PrefixMatcher implements ValueMatcher {

    private final String prefix;

    protected PrefixMatcher(@NotNull String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean matches(@NotNull Sha1Digest v) {
        // The prefix is compared against toHexString exactly as it is, so letter case must match.
        return v.toHexString().startsWith(prefix);
    }

    @Override
    public String toString() {
        return prefix;
    }

    @Override
    public int hashCode() {
        return prefix.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Comparing exact classes keeps two different subclasses with the same prefix unequal.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }

        return Objects.equals(prefix, ((PrefixMatcher) obj).prefix);
    }

    @NotNull
    public String getPrefix() {
        return this.prefix;
    }
}
