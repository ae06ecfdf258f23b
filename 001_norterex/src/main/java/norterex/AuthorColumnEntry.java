/*
 * Immutable record linking a graph column to a display name, a flag and a toggle item.
 */
package norterex;

class AuthorColumnEntry {
    final GraphColumn ref;
    final String name;
    final boolean flag;
    final AuthorToggleItem mode;
    
    protected AuthorColumnEntry(final GraphColumn ref, final String name, final boolean flag, final AuthorToggleItem mode) {
		this.ref = ref;
		this.name = name;
		this.flag = flag;
		this.mode = mode;
	}
}
