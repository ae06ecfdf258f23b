/*
 * Key-based lookup whose get may return null for a key.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public abstract interface Lookup {
	@Nullable
	public abstract Object get(Object key);
}
