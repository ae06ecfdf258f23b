package norterex;

/**
 * Entity that represents one file in a {@link DirTree}.
 *
 * @see DirEntry
 *
 */
public interface DirTreeFileEntry
{
	/**
	 * Gets the file path associated with this entry.
	 */
	FsPath getPath2();
}
