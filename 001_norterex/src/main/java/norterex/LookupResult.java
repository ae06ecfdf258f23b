package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the tree found by {@link TreeFinder#findEntry}.
 */
public class LookupResult {

	/**
	 * Reset to null before each search.
	 */
	public @Nullable IndexTree found = null;

}
