/*
 * Fixed set of tracking flags, each holding one distinct bit for FlagSet plus a persistent marker.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

public class TrackingFlag {

	/**
	 * Bits 0 to 6 are distinct powers of two, so any combination is lossless in one int. PUSH,
	 * KEEP and HEAD are persistent; the others are not.
	 */
	public static final TrackingFlag LOCAL = new TrackingFlag(1 << 0, false);
	public static final TrackingFlag REMOTE = new TrackingFlag(1 << 1, false);
	public static final TrackingFlag ANCESTOR = new TrackingFlag(1 << 2, false);
	public static final TrackingFlag FETCH = new TrackingFlag(1 << 3, false);
	public static final TrackingFlag PUSH = new TrackingFlag(1 << 4, true);
	public static final TrackingFlag KEEP = new TrackingFlag(1 << 5, true);
	public static final TrackingFlag HEAD = new TrackingFlag(1 << 6, true);

	/**
	 * Lists all seven constants declared above, in bit order.
	 */
	static final List<TrackingFlag> ALL_FLAGS = Arrays.asList(LOCAL, REMOTE, ANCESTOR, FETCH, PUSH, KEEP, HEAD);

	final int bit;
	final boolean persistent;

	private TrackingFlag(int bit, boolean persistent) {
		this.bit = bit;
		this.persistent = persistent;
	}

}
