/*
 * Implements the bulk and equality operations of a Set using only the element methods a subclass
 * supplies: add, remove, contains, containsAll, size and iterator. clear, addAll, removeAll,
 * retainAll and equals are final, so subclasses change their behaviour only through those element
 * methods.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class AbstractSetBase implements Set
{
	public final void clear()
	{
		// Iterates over a snapshot copy so that remove can change this set without disturbing the
		// loop.
		for (Object elt : new ArrayList(this)) remove(elt);
	}

	public final boolean addAll(Collection coll)
	{
		boolean changed = false;
		for (Iterator it = coll.iterator(); it.hasNext(); ) {
			changed |= add(it.next());
		}
		return changed;
	}

	public final boolean removeAll(Collection coll)
	{
		boolean changed = false;
		for (Iterator it = coll.iterator(); it.hasNext(); ) {
			changed |= remove(it.next());
		}
		return changed;
	}

	public final boolean retainAll(Collection coll)
	{
		boolean changed = false;
		for (Iterator it = iterator(); it.hasNext(); ) {
			Object elt = it.next();
			if (!coll.contains(elt)) {
				it.remove();
				changed = true;
			}
		}
		return changed;
	}

	public final boolean equals(Object obj)
	{
		if (obj instanceof Set) {
			Set set = (Set) obj;
			if (set.size() != size()) return false;
			try {
				return containsAll(set);
			} catch (ClassCastException | NullPointerException ex) {
				return false;
			}
		} else {
			return false;
		}
	}

	public int hashCode()
	{
		int hashCode = 0;
		for (Iterator it = iterator(); it.hasNext(); ) {
			Object obj = it.next();
			// Null elements add nothing, so they hash as zero.
			if (obj != null) hashCode += obj.hashCode();
		}
		return hashCode;
	}
}
