/*
 * Job that also exposes a filesystem path and can be reloaded.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface BranchPathSource extends Job {

	@NotNull
	Path getPath();

	void reload();
}
