/*
 * Receives commit digests one at a time and returns a boolean to the walk.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitIdConsumer {
	boolean consume(@NotNull Sha1Digest cid);
}
