/*
 * Contract for saving to a file and for creating a RepositoryFrame, each taking an optional view
 * mode.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryStore {
	void save(@NotNull Path file, @Nullable ViewMode showDiff);

	@NotNull
	RepositoryFrame createTarget(@Nullable ViewMode showDiff, boolean insert);
}
