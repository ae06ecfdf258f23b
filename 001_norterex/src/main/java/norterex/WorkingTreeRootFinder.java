/*
 * Looks up a root path for the given path, returning null when none is found.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkingTreeRootFinder
{
	@Nullable
	Path findRoot(@NotNull Path path);
}
