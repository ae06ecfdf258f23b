package norterex;

/**
 * Entity for directory revision metadata.
 *
 * @see DirTreeFileEntry
 *
 */
public interface DirEntry
{
	/**
	 * Gets the directory path associated with this entry.
	 */
	FsPath getPath2();
}
