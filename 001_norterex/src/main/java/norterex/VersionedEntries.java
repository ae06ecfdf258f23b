/*
 * Holds an owner, an account digest, a list of entries and an optional selected BlameLineOrigin,
 * and takes a version from a shared counter.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VersionedEntries {

    /**
     * Shared by all instances: the first two objects built get versions 1 and 2, and a later
     * selection change on the first gives it 3.
     */
    private static long sequence = 0;

    private final RepositoryRef owner;
    private final Sha1Digest account;
    private final List entries;
    private BlameLineOrigin selection;
    private long version;

    public VersionedEntries(@NotNull RepositoryRef owner,
                            @NotNull Sha1Digest account,
                            @NotNull List entries) {
        this.owner = owner;
        this.account = account;
        // The list is stored as given, so changes made through the caller's reference still show
        // in getEntries.
        this.entries = entries;
        this.version = ++sequence;
    }

    @NotNull
    public RepositoryRef getOwner() {
        return this.owner;
    }

    @NotNull
    public Sha1Digest getAccount() {
        return this.account;
    }

    @NotNull
    public List getEntries() {
        return Collections.unmodifiableList(this.entries);
    }

    @Nullable
    public BlameLineOrigin getSelection() {
        return this.selection;
    }

    public void setSelection(@Nullable BlameLineOrigin selection) {
        // Compares by reference, so setting the same object again keeps the version.
        if (this.selection == selection) {
            return;
        }
        this.selection = selection;
        this.version = ++sequence;
    }

    public long getVersion() {
        return this.version;
    }

}
