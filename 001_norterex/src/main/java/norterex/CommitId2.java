package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Version stamp backed by a long.
 */
public class CommitId2 {
	/**
	 * The lowest stamp value; compare orders stamps numerically.
	 */
	public static final CommitId2 ZERO = new CommitId2(0);

	public static int compare(@NotNull CommitId2 o1, @NotNull CommitId2 o2) {
		return Long.compare(o1.value, o2.value);
	}

	private final long value;

	CommitId2(long value) {this.value = value;}

	@Override
	public String toString() {return String.valueOf(value);}
}
