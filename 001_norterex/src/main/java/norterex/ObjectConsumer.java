/*
 * Callback that receives an object id with a generation and a level, once per visited object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectConsumer {
	boolean consume(@NotNull Sha1Digest id, int generation, int level);
}
