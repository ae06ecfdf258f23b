/*
 * Immutable pair holding a working-tree root and a path inside it, created by resolveRepository
 * and read through its getters.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class RepositoryLocation {
	private final @NotNull Path root;
	private final @NotNull FsPath info;

	protected RepositoryLocation (
			final @NotNull Path root,
			final @NotNull FsPath info) {
		this.root = root;
		this.info = info;
	}

	public @NotNull Path getRoot() {
		return root;
	}

	public @NotNull FsPath getInfo() {
		return info;
	}
}
