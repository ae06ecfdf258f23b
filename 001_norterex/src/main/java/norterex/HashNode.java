/*
 * A chain entry of StrategyHashSet: the key is stored masked, getKey unmasks it, and value holds
 * the element object.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class HashNode {
	final int hash;
	final Object key;
	Object value;
	HashNode next;

	HashNode(int hash, Object key, Object value, HashNode next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	public String toString() {
		return getKey() + "=" + getValue();
	}

	@Nullable
	protected Object getKey() {
		return StrategyHashSet.unmaskNull(this.key);
	}

	protected Object getValue() {
		return this.value;
	}
}
