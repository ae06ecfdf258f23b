/*
 * Holds a count and an active flag; only the flag can be read.
 */
package norterex;

public class ObjectLocation {
	private final int count;
	private final boolean active;
	public ObjectLocation(int count, boolean active) {
		this.count = count;
		this.active = active;
	}

	public boolean isActive() {
		return this.active;
	}
}
