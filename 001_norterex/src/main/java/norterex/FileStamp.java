/*
 * Read-only holder of a seconds count and a nanosecond count.
 */
package norterex;

public class FileStamp {
	private long seconds;
	private long nanos;

	public long getSeconds() {
		return seconds;
	}

	public long getNanos() {
		return nanos;
	}
}
