/*
 * Tests whether a key is accepted; ACCEPT_ALL accepts every key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface KeyFilter {

    KeyFilter ACCEPT_ALL = key -> true;

    boolean containsKey(@NotNull String str);
}
