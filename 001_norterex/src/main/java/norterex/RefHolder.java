/*
 * Holds one non-null commit ref, fixed at construction and returned unchanged by its only getter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RefHolder {

    @NotNull
    private final CommitRef3 ref;

    public RefHolder(@NotNull CommitRef3 ref) {
        this.ref = ref;
    }

    @NotNull
    public CommitRef3 getRef() {
        return ref;
    }
}
