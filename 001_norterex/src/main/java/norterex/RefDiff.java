/*
 * Describes a reference in one of four shapes: local alone, remote alone, base alone, or remote
 * with base, plus optional counts and a forced flag. The constructor enforces the shape and that
 * each present reference has its name; iterating yields (reference, name) Pairs in the shape's
 * order, and getPartCount matches how many are yielded.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefDiff implements Iterable {
    private final GraphRefLabel localRef;
    private final GraphRefLabel remoteRef;
    private final GraphRefLabel baseRef;
    private final String localName;
    private final String remoteName;
    private final String baseName;
    private final Integer localCount;
    private final Integer remoteCount;
    private final boolean forced;

    /**
     * Builds the local-only shape with no counts.
     */
    public RefDiff(@NotNull GraphRefLabel refName3, @NotNull String str, boolean z) {
        this(refName3, str, null, null, null, null, null, null, z);
    }

    /**
     * A local reference needs its name and excludes remote and base; without one, at least one of
     * remote and base must be present, each with its name. Counts and the forced flag are not
     * checked.
     */
    public RefDiff(@Nullable GraphRefLabel refName3, @Nullable String str, @Nullable GraphRefLabel refName32, @Nullable String str2, @Nullable GraphRefLabel refName33, @Nullable String str3, @Nullable Integer num, @Nullable Integer num2, boolean z) {
        if (refName3 != null) {
            Assertions.requireNotNull((Object) str);
            Assertions.assertTrue(refName32 == null && refName33 == null);
        } else {
            Assertions.assertTrue(refName32 != null || refName33 != null);
            if (refName32 != null) {
                Assertions.requireNotNull((Object) str2);
            }
            if (refName33 != null) {
                Assertions.requireNotNull((Object) str3);
            }
        }
        this.localRef = refName3;
        this.remoteRef = refName32;
        this.baseRef = refName33;
        this.localName = str;
        this.remoteName = str2;
        this.baseName = str3;
        this.localCount = num;
        this.remoteCount = num2;
        this.forced = z;
    }

    @Override
    @NotNull
    public Iterator iterator() {
        // Yields one pair for each single-reference shape and remote then base for the combined
        // shape; a null remote with no local means base is present, as the constructor requires.
        if (this.localRef != null) {
            Iterator it = Collections.singletonList(pair(this.localRef, this.localName)).iterator();
            return it;
        } else if (this.remoteRef == null) {
            Iterator it2 = Collections.singletonList(pair(this.baseRef, this.baseName)).iterator();
            return it2;
        } else if (this.baseRef == null) {
            Iterator it3 = Collections.singletonList(pair(this.remoteRef, this.remoteName)).iterator();
            return it3;
        } else {
            Iterator it4 = Arrays.asList(pair(this.remoteRef, this.remoteName), pair(this.baseRef, this.baseName)).iterator();
            return it4;
        }
    }

    @Nullable
    public GraphRefLabel getLocalRef() {
        return this.localRef;
    }

    @Nullable
    public String getLocalName() {
        return this.localName;
    }

    @Nullable
    public GraphRefLabel getRemoteRef() {
        return this.remoteRef;
    }

    @Nullable
    public String getRemoteName() {
        return this.remoteName;
    }

    @Nullable
    public GraphRefLabel getBaseRef() {
        return this.baseRef;
    }

    @Nullable
    public String getBaseName() {
        return this.baseName;
    }

    /**
     * For any instance that passed the constructor exactly one of these four predicates holds.
     */
    public boolean isLocalOnly() {
        return (this.localRef == null || this.remoteRef != null || this.baseRef != null) ? false : true;
    }

    public boolean isRemoteOnly() {
        return this.localRef == null && this.remoteRef != null && this.baseRef == null;
    }

    public boolean isBaseOnly() {
        return this.localRef == null && this.remoteRef == null && this.baseRef != null;
    }

    public boolean isRemoteAndBase() {
        return this.localRef == null && this.remoteRef != null && this.baseRef != null;
    }

    @Nullable
    public Integer getLocalCount() {
        return this.localCount;
    }

    @Nullable
    public Integer getRemoteCount() {
        return this.remoteCount;
    }

    public boolean isForced() {
        return this.forced;
    }

    /**
     * Returns 2 only for remote with base and 1 otherwise, e.g. a base-only diff gives 1.
     */
    public int getPartCount() {
        return (this.localRef != null || this.baseRef == null || this.remoteRef == null) ? 1 : 2;
    }

    @NotNull
    private static Pair pair(@NotNull Object obj, @NotNull Object obj2) {
        return new Pair(obj, obj2);
    }
}
