package norterex;

/**
 * Is notified when refreshing starts or stops.
 */
public interface RefreshListener {

	/**
	 * @param start Whether refreshing starts or stops
	 */
	void notifyRefreshing(final boolean start);
}
