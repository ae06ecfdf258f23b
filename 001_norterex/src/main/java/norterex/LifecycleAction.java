/*
 * Three lifecycle actions; toString returns each constant's stored name, which here equals the
 * constant's own name.
 */
package norterex;

public enum LifecycleAction {
	setInProgress("setInProgress"),
	resolve("resolve"),
	close("close");

	private final String name;

	LifecycleAction(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
