package norterex;

/**
 * Entity for directory revision metadata.
 *
 * @see FileEntry2
 *
 */
public interface DirEntry
{
	/**
	 * Gets the directory path associated with this entry.
	 */
	FsPath getPath2();
}
