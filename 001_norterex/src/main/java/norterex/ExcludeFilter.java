/*
 * Used by TableStyler: key is false for items in the excluded set and true for all others.
 */
package norterex;

import java.util.Set;

class ExcludeFilter extends ProjectedComparator {
	final Set excluded;

	ExcludeFilter( Set excluded ) {
		this.excluded = excluded;
	}

	@Override
	protected boolean key( Object item ) {
		return !this.excluded.contains( item );
	}
}
