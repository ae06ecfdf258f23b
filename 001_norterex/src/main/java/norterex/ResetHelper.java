package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the blame view of a file, at the given commit or, without one, at the working tree.
 */
public interface ResetHelper {
	/**
	 * A null selection stands for the working tree; any other value names the commit to open.
	 */
	void openFile(@NotNull TaskContext context, @Nullable Sha1Digest selection, @NotNull TaskSubmitter submitter, @NotNull EdtExecutor edtExecutor);
}
