package norterex;

/**
 * A {@link Named} object with a key.
 */
public interface KeyedItem extends Named
{
	/**
	 * Returns the key of this object.
	 *
	 * @return the key
	 */
	String getKey();
}
