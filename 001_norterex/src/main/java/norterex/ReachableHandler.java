/*
 * Callback that receives a reached commit id with neighbor ids; NodeCaches.visit passes the node's
 * parent ids.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ReachableHandler {
  public boolean process(@NotNull Sha1Digest id, @NotNull List neighborhoodIds) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException;
}
