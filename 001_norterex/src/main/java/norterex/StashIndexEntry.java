/*
 * Pairs a stash's base commit, its first parent, with its reflog entry for use by StashIndex. Both
 * are required, and a null fails with IllegalArgumentException naming the argument position.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashIndexEntry {
    final Sha1Digest base;
    final StashReflogEntry entry;

    StashIndexEntry(@NotNull Sha1Digest base, @NotNull StashReflogEntry entry) {
        if (base == null) {
            StashIndexEntry.$$$reportNull$$$0(0);
        }
        if (entry == null) {
            StashIndexEntry.$$$reportNull$$$0(1);
        }
        this.base = base;
        this.entry = entry;
    }

    private static void $$$reportNull$$$0(int n) {
        Object[] arrobject = new Object[1];
        switch (n) {
            default: {
                arrobject[0] = "0";
                break;
            }
            case 1: {
                arrobject[0] = "1";
                break;
            }
        }
        String string = String.format("Argument %s for @NotNull parameter must not be null", arrobject);
        throw new IllegalArgumentException(string);
    }
}
