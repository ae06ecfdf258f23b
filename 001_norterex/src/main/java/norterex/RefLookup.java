/*
 * Ref access used while building remote config: resolving a ref to an object ID, and reading HEAD.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefLookup {
	@Nullable
	public Sha1Digest findObjectId(final @NotNull CommitRef3 ref);

	@Nullable
	public CommitRef3 getHead() throws RepositoryException;
}
