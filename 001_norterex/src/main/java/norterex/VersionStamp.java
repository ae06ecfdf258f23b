/*
 * Ordered stamp over a long: compare orders by the raw value, so ZERO sorts before any positive
 * stamp, and toString prints the number.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Version stamp backed by a long.
 */
public class VersionStamp {
	public static final VersionStamp ZERO = new VersionStamp(0);

	public static int compare(@NotNull VersionStamp o1, @NotNull VersionStamp o2) {
		return Long.compare(o1.value, o2.value);
	}

	private final long value;

	VersionStamp(long value) {this.value = value;}

	@Override
	public String toString() {return String.valueOf(value);}
}
