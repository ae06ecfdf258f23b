package norterex;

public abstract class AbstractDataHolder implements RefName3 {
	/**
	 * Subclasses decide what the data object is.
	 */
	public abstract Object getData();
}
