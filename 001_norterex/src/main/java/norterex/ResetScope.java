/*
 * Reset scopes; only mixed and wt affect the working tree, and null does not.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public enum ResetScope {

    mixed,
    wt,
    index;

    public static boolean affectsWorkingTree(@Nullable ResetScope scope) {
        return scope == mixed || scope == wt;
    }
}
