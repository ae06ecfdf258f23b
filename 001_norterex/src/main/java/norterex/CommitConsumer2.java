package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives one commit id per step of a walk.
 */
public interface CommitConsumer2 {
	boolean consume(@NotNull Sha1Digest cid);
}
