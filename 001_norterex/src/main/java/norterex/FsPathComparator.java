/*
 * Holds two shared raw comparators for FsPath values, one hierarchical and one name-based, plus
 * helpers returning sorted copies; its package-private constructor limits subclasses to this
 * package.
 */
package norterex;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class FsPathComparator implements Comparator
{
	public static final FsPathComparator hierarchy = new FsPathHierarchyComparator();
	public static final FsPathComparator byName = new FsPathNameComparator();

	@SuppressWarnings("unused")
	public static List sortHierarchically(Collection collection)
	{
		return CollectionUtils.sortedCopy(collection, hierarchy);
	}

	@SuppressWarnings("unused")
	@Deprecated
	public static List sortByName(Collection collection)
	{
		return CollectionUtils.sortedCopy(collection, byName);
	}

	FsPathComparator()
	{
	}
}
