/*
 * Base for tree nodes and entries, pairing an old and a new path; toString shows the old one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PathPair2 {

	public final @NotNull FsPath oldId;
	public final @NotNull FsPath newId;

	protected PathPair2(@NotNull FsPath oldId, @NotNull FsPath newId) {
		this.oldId = oldId;
		this.newId = newId;
	}

	@Override
	public String toString() {
		return this.oldId.toString();
	}
}
