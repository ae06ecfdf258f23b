/*
 * Decides whether a directory entry is a separate root; RenameProcessor uses it to stop its walk
 * at nested roots.
 */
package norterex;

public interface RootChecker
{
	boolean isRoot(DirEntry dirEntry);
}
