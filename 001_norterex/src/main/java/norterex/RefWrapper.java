/*
 * Wraps a possibly null SHA-1 digest so it can be used in sets and maps by value. Equality and
 * hash follow the digest, so two wrappers of null are equal.
 */
package norterex;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefWrapper {
    private final Sha1Digest ref;

    public static Set<Sha1Digest> unwrapRefs(@NotNull Set<RefWrapper> refs) {
        // Returns one digest per wrapper, so a wrapper holding null contributes a null element.
        return refs.stream().map(ref -> ref.ref).collect(Collectors.toSet());
    }

    public RefWrapper(@Nullable Sha1Digest ref) {
        this.ref = ref;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.ref);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RefWrapper) {
            RefWrapper refWrapper = (RefWrapper)o;
            return Objects.equals(this.ref, refWrapper.ref);
        }
        return false;
    }

    @Override
    public String toString() {
        // A null digest prints as <virtual>.
        return this.ref == null ? "<virtual>" : String.valueOf(this.ref);
    }

    @Nullable
    public Sha1Digest getRef() {
        return this.ref;
    }
}
