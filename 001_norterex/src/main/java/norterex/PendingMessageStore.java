/*
 * Exposes one repository's entry of a key-value store as a config value, so reads and writes go
 * straight to the store under those repository paths.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class PendingMessageStore implements ConfigValue {

	final KeyValueStore store;
	final RepoPaths repository;

	PendingMessageStore(PushManager pm, KeyValueStore store, RepoPaths repository) {
		this.store = store;
		this.repository = repository;
	}

	@Override
	@Nullable
	public String getValue() {
		return store.get(repository);
	}

	@Override
	public void setValue(@Nullable String value) {
		store.set(repository, value);
	}
}
