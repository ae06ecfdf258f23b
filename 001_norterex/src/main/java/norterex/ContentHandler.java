package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Work done against the object content of a repository, see GitRepository.query.
 */
public interface ContentHandler<T>
{
	/**
	 * Gets the read surface; whatever it returns is the result of the work.
	 */
	T handle(@NotNull ContentReadSurface surface);
}
