/*
 * Exposes a head commit digest together with its commit reference.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HeadInfo {
    @NotNull
    Sha1Digest getHead();
    @NotNull
    CommitRef3 getRef();
}
