package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers values and handlers per key and parent.
 */
public final class NodeRegistry {
	/** Last value registered per key. */
	private final Map valueByKey = new HashMap();
	private final MultiMap primaryIndex =
			MultiMap.newOrderedMultimap();
	/** Keys registered under each parent. */
	private final MultiMap parentIndex =
			MultiMap.newOrderedMultimap();
	/** Handlers per key and parent. */
	private final MultiMap handlerIndex =
			MultiMap.newOrderedMultimap();

	/**
	 * Registers a value for the key, and optionally under a parent and with a handler.
	 */
	public void register(@NotNull Titled key,
			@NotNull Sha1Digest value, @Nullable Titled parent,
			@Nullable CommitRef3 handler) {
		// The value is added to the key's set, while valueByKey keeps only the latest value.
		primaryIndex.put(key, value);
		valueByKey.put(key, value);
		if (parent != null) {
			parentIndex.put(parent, key);
			// The parent also gets the child's value, so its value set covers all of its children.
			primaryIndex.put(parent, value);
		}
		if (handler != null) {
			handlerIndex.put(key, handler);
			if (parent != null) {
				// A handler is registered under the parent too, so parent lookups find child
				// handlers.
				handlerIndex.put(parent, handler);
			}
		}
	}

	public void registerWithHandler(
			@NotNull Titled key, @NotNull Sha1Digest value,
			@NotNull CommitRef3 handler) {
		// The key must already have been registered.
		Assertions.assertTrue(primaryIndex.containsKey(key));
		primaryIndex.put(key, value);
		handlerIndex.put(key, handler);
	}

	public void unregister(@NotNull Titled key) {
		// Clears nothing: it only makes sure the key exists in the index, and the other maps are
		// left unchanged.
		primaryIndex.ensureKey(key);
	}

	public Set getAllKeys() {
		return Collections.unmodifiableSet(primaryIndex.keys());
	}

	@NotNull
	public Set getIndexedValues(@NotNull Titled path) {
		return Collections.unmodifiableSet(primaryIndex.get(path));
	}

	@Nullable
	public Sha1Digest getValue(@NotNull Titled key) {
		return (Sha1Digest)valueByKey.get(key);
	}

	@NotNull
	public Set getParents(@NotNull Titled handlerNames) {
		return Collections.unmodifiableSet(parentIndex.get(handlerNames));
	}

	@NotNull
	public Set getHandlers(@NotNull Titled titled) {
		// Returns the set as is; unlike the other getters it is not wrapped as unmodifiable.
		return handlerIndex.get(titled);
	}
}
