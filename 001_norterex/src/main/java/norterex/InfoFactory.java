/*
 * Creates the commit for a digest; TopoCommitCache calls it on a miss and caches the result, null
 * included.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InfoFactory {

    @Nullable
    Commit2 createInfo(@NotNull Sha1Digest id) throws CorruptObjectException2,
            InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException;

}
