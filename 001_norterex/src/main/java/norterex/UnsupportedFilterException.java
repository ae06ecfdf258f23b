package norterex;

/**
 * Raised when a filter program closes its output instead of answering the long-running filter
 * protocol's greeting, so it does not speak that protocol.
 */
public class UnsupportedFilterException extends FilterException {

	/**
	 * The filter name is quoted so the user can tell which configured filter failed.
	 */
	public UnsupportedFilterException(String filterName) {
		super("Filter '" + filterName + "' does not support the long-running filter protocol");
	}

}
