/*
 * A hook that prepares a repository for a remote configuration; NONE prepares nothing and always
 * returns false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Preparer {
    Preparer NONE = (config, repository) -> false;

    boolean prepare(@NotNull RemoteConfig config, @NotNull Repository6 repository) throws GitException;
}
