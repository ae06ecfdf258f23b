/*
 * Holds one immutable named ref link: a required target commit ref plus optional remote, old, new
 * and extra refs, a nullable flag, a source remote and a forced marker. Every field is set once in
 * the constructor and only read back through getters, and getExtraRef is package-private.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefLink {
    private final String name;
    private final CommitRef3 target;
    private final Remote remote;
    private final CommitRef3 oldRef;
    private final CommitRef3 newRef;
    private final CommitRef3 extraRef;
    /**
     * Boxed so it can be null as a third state besides true and false, and callers of getFlag must
     * check for null before unboxing it.
     */
    private final Boolean flag;
    private final Remote remoteSource;
    private final boolean forced;

    /**
     * Cases: oldRef and newRef both null pass, newRef alone passes, and oldRef alone fails the
     * check before any field is assigned.
     */
    public RefLink(@NotNull String name, @NotNull CommitRef3 target, @Nullable Remote remote, boolean forced, @Nullable CommitRef3 oldRef, @Nullable CommitRef3 newRef, @Nullable CommitRef3 extraRef, @Nullable Boolean flag, @Nullable Remote remoteSource) {
        // an old ref is only allowed together with a new ref
        Assertions.assertTrue(oldRef == null || newRef != null);
        this.name = name;
        this.target = target;
        this.remote = remote;
        this.forced = forced;
        this.oldRef = oldRef;
        this.newRef = newRef;
        this.extraRef = extraRef;
        this.flag = flag;
        this.remoteSource = remoteSource;
    }

    @NotNull
    public CommitRef3 getTarget() {
        return this.target;
    }

    @Nullable
    public CommitRef3 getOldRef() {
        return this.oldRef;
    }

    public boolean isForced() {
        return this.forced;
    }

    @Nullable
    public Remote getRemote() {
        return this.remote;
    }

    @Nullable
    public Boolean getFlag() {
        return this.flag;
    }

    @Nullable
    CommitRef3 getExtraRef() {
        return this.extraRef;
    }

    @Nullable
    public Remote getRemoteSource() {
        return this.remoteSource;
    }

    @Nullable
    public CommitRef3 getNewRef() {
        return this.newRef;
    }
}
