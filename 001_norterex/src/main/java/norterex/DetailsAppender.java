package norterex;

/**
 * An hook for external implementers to print/add some useful data to the exception in the detector.
 */
public interface DetailsAppender
{
	/**
	 * A dummy implementation.
	 */
	DetailsAppender NONE = builder -> {
	};

	/**
	 * Appends some data to the given builder instance.
	 *
	 * @param builder the textBuilder to buffer the data
	 */
	void appendDetails( StringBuilder builder );
}
