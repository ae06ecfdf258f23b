/*
 * Raw comparator that casts both arguments to FsPath and orders them with FsPath.compare using
 * plain string comparison.
 */
package norterex;

class FsPathHierarchyComparator extends FsPathComparator
{
	public int compareFsPaths(FsPath path, FsPath otherPath)
	{
		return FsPath.compare(path, otherPath, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareFsPaths((FsPath)o1, (FsPath)o2);
	}
}
