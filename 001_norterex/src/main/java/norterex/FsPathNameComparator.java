/*
 * Raw comparator ordering FsPath values: linked pairs use FsPath.compare, and any other pair
 * compares full path strings through Comparators.compareNullable.
 */
package norterex;

class FsPathNameComparator extends FsPathComparator
{
	public int compareFsPathNames(FsPath path, FsPath otherPath)
	{
		if (path.isAbsolute() && otherPath.isAbsolute())
		{
			return FsPath.compare(path, otherPath, false);
		}
		return Comparators.compareNullable(path.getPathString(), otherPath.getPathString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(Object o1, Object o2)
	{
		return compareFsPathNames((FsPath)o1, (FsPath)o2);
	}
}
