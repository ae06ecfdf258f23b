package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the loaded repository state that the Log's views show, and the working tree and index
 * setting it was loaded with.
 */
public interface SelectionSource {
	/**
	 * Null while nothing is loaded.
	 */
	@Nullable
	RefSelector getRefSelector();

	/**
	 * Not null even while getRefSelector returns null.
	 */
	@NotNull
	WorkingTreeIndexState getState();

	/**
	 * True for a Log of the whole repository, false for a Log of a single file or directory.
	 */
	boolean isFullLog();
}
