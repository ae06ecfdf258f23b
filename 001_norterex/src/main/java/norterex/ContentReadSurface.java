package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Read access to the objects of a repository, as handed to a ContentHandler.
 */
public interface ContentReadSurface
{
	/**
	 * Whether the repository holds an object with the given id.
	 */
	boolean hasObject(@NotNull Sha1Digest id);
}
