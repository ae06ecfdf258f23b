/*
 * Wraps a path's raw bytes as a key. Equality and hashing use the array contents, ordering
 * compares the bytes as unsigned values, and toString decodes them as UTF-8. Example: byte 0xC3
 * (195) sorts after 'a' (97), where a signed comparison would put it first.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/* package */ class PathKey implements Comparable {
	final byte[] bytes;

	public PathKey(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		return Arrays.equals(bytes, ((PathKey)o).bytes);
	}

	public int compareBytes(@NotNull PathKey o) {
		return Arrays.compareUnsigned(bytes, o.bytes);
	}

	@Override
	public String toString() {
		return new String(this.bytes, StandardCharsets.UTF_8);
	}

	@Override public int compareTo(@NotNull Object o) {
		return this.compareBytes((PathKey)o);
	}
}
