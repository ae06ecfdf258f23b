/*
 * Wraps either a CommitRef3 with invert and recursive flags, created via of, or a bare name,
 * created via ofName, behind the data holder interface.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionRef extends AbstractDataHolder {
    private final boolean invert;
    private final CommitRef3 ref;
    private final String refName;
    private final boolean recursive;
    
    public static RevisionRef of(@NotNull final CommitRef3 ref, final boolean invert, final boolean recursive) {
        return new RevisionRef(ref, null, invert, recursive);
    }

    public static RevisionRef ofName(@Nullable final String refName) {
        return new RevisionRef(null, refName, false, false);
    }

    private RevisionRef(@Nullable final CommitRef3 ref, @Nullable final String refName, final boolean invert, final boolean recursive) {
        this.ref = ref;
        this.refName = refName;
        this.invert = invert;
        this.recursive = recursive;
    }
    
    /**
     * Returns the invert flag, so ofName instances always report false.
     */
    @Override
    public boolean isRemote() {
        return invert;
    }

    /**
     * True only when a ref is wrapped and its hasRemote() is true.
     */
    @Override
    public boolean isTag() {
        return ref != null && ref.hasRemote();
    }

    /**
     * This and the other fixed overrides give no signature type or target, always report symbolic
     * and are never visible in a sink.
     */
    @Nullable
    @Override
    public SignatureType getSignatureType() {
        return null;
    }

    @Override
    public boolean isSymbolic() {
        return true;
    }

    @NotNull
    @Override
    public String getFullName() {
        // The full name comes from ref.getName() and the short name from ref.getFullName();
        // without a ref, both return refName.
        return ref != null ? ref.getName() : refName;
    }

    @NotNull
    @Override
    public String getShortName() {
        return ref != null ? ref.getFullName() : refName;
    }

    @Override
    public boolean isVisibleIn(@NotNull final ValueSink sink) {
        return false;
    }

    @Nullable
    public CommitRef3 getRef() {
        return ref;
    }

    @Nullable
    @Override
    public LogDetails getTarget() {
        return null;
    }

    public boolean isRecursive() {
        return recursive;
    }

    @Nullable
    @Override
    public Object getData() {
        // Exposes the wrapped ref, which is null for a name-only instance.
        return getRef();
    }
}
