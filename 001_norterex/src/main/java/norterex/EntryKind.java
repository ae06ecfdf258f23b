/*
 * Classifies a Git file mode into one of three shared instances, file, directory or submodule,
 * each printing its lowercase label through toString.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EntryKind
{
	public static final EntryKind FILE;
	public static final EntryKind DIRECTORY;
	public static final EntryKind SUBMODULE;

	private final String label;
	
	@NotNull
	public static EntryKind of (final GitFileMode mode)
	{
		if (mode == GitFileMode.TREE) {
			return EntryKind.DIRECTORY;
		}
		if (mode == GitFileMode.GITLINK) {
			return EntryKind.SUBMODULE;
		}
		// Any other mode, including null, falls back to FILE.
		return EntryKind.FILE;
	}
	
	private EntryKind (final String s
	) {
		this.label = s;
	}
	
	@Override
	public String toString ()
	{
		return this.label;
	}
	
	static {
		FILE = new EntryKind("file");
		DIRECTORY = new EntryKind("directory");
		SUBMODULE = new EntryKind("submodule");
	}
}
