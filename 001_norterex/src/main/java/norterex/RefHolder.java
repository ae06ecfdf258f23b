package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable holder for a single branch reference.
 */
public class RefHolder {

    @NotNull
    private final BranchRef2 ref;

    public RefHolder(@NotNull BranchRef2 ref) {
        this.ref = ref;
    }

    @NotNull
    public BranchRef2 getRef() {
        return ref;
    }
}
