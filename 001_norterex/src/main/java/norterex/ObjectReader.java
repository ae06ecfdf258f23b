/*
 * Looks up an object by id, optionally requiring a type. The result is declared non-null, and
 * MissingObjectException2 is declared for an absent id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ObjectReader {

  @NotNull
  GitObject read(@NotNull Sha1Digest id, @Nullable ObjectType expectType) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException;

}
