/*
 * Graph ref label whose subclasses supply the data object it carries.
 */
package norterex;

public abstract class AbstractDataHolder implements GraphRefLabel {
	public abstract Object getData();
}
