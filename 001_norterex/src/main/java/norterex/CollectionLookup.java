/*
 * Resolver backed by a Config store: subsection-name lookups and value reads are delegated to the
 * store, and failures are rethrown as ResolveException so callers handle a single checked type.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookup that works against a {@link Config} object.
 */
class CollectionLookup implements Resolver {
	private final Config store;

	public CollectionLookup(Config store) {
		this.store = store;
	}

	@Override
	public Collection lookupAll(@NotNull String name) throws ResolveException {
		try {
			return store.getSubsectionNames(name);
		} catch (RuntimeException e) {
			throw new ResolveException(e);
		}
	}

	@Override
	public String resolve(@NotNull String namespace, @Nullable String section, @NotNull String key) throws ResolveException {
		try {
			return store.getValue(namespace, section, key);
		} catch (Exception e) {
			throw new ResolveException(e);
		}
	}
}
