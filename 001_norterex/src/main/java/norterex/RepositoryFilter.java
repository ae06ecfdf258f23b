/*
 * Holds items, an optional path and two key sets. Only selectedKeys is copied into a new HashSet,
 * so later changes to it are not seen; items and excluded are kept as passed.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryFilter {

	final List items;
	final FsPath status;
	final Set selectedKeys;
	@NotNull
	final Set excluded;

	public RepositoryFilter(@NotNull List items, @Nullable FsPath status, @NotNull Set selectedKeys, @NotNull Set excluded) {
		this.items = items;
		this.status = status;
		this.selectedKeys = new HashSet(selectedKeys);
		this.excluded = excluded;
	}

}
