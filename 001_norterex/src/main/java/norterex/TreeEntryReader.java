package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeEntryReader {
	/**
	 * @param id target object ID
	 * @throws GitException can be thrown on any error
	 */
	void fetch(@NotNull Sha1Digest id) throws GitException;

	/**
	 * Reports whether the entries read after fetch are exhausted.
	 */
	boolean isDone();

	void cancel();

	String getStatusMessage();

	@Nullable Sha1Digest getTarget();

	/**
	 * File mode of the current entry, or null.
	 */
	@Nullable GitFileMode getStatus();
}
