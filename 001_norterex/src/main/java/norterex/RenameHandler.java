package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Callback which {@link StatusRenameDetector} notifies of each detected rename.
 */
public interface RenameHandler
{
	/**
	 * inexact is false for index renames and true for pairs from untracked and missing files,
	 * including content-confirmed ones.
	 */
	void handleRename( @NotNull RenameCandidate oldEntry, @NotNull RenameCandidate newEntry, @NotNull RenameInfo info, boolean inexact );
}
