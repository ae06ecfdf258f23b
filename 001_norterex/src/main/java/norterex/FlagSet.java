/*
 * Mutable set of tracking flags, where each flag owns one bit of a single int.
 */
package norterex;

public class FlagSet {

	private int bits;

	/**
	 * Builds a new set, so the input set is left unchanged. Removing an absent flag has no effect.
	 */
	public static FlagSet remove(FlagSet f, TrackingFlag... flags) {
		FlagSet result = new FlagSet();
		result.bits = f.bits;
		for (TrackingFlag flag : flags) result.bits &= ~flag.bit;
		return result;
	}

	protected static FlagSet of(TrackingFlag... flags) {
		FlagSet result = new FlagSet();
		for (TrackingFlag flag : flags) result.addFlag(flag);
		return result;
	}

	@Override
	public String toString() {
		// Prints one letter per set flag in a fixed order. For example, LOCAL plus PUSH prints
		// "lp", and an empty set prints "".
		StringBuilder builder = new StringBuilder();
		if (has(TrackingFlag.LOCAL)) builder.append("l");
		if (has(TrackingFlag.REMOTE)) builder.append("r");
		if (has(TrackingFlag.ANCESTOR)) builder.append("a");
		if (has(TrackingFlag.FETCH)) builder.append("f");
		if (has(TrackingFlag.PUSH)) builder.append("p");
		if (has(TrackingFlag.KEEP)) builder.append("k");
		if (has(TrackingFlag.HEAD)) builder.append("h");
		return builder.toString();
	}

	public boolean has(TrackingFlag flag) {
		return (bits & flag.bit) == flag.bit;
	}

	public boolean hasAll(FlagSet other) {
		// True when this set holds every bit of other. An empty other always gives true.
		return (bits & other.bits) == other.bits;
	}

	public boolean hasAny(FlagSet other) {
		// An empty other always gives false, since no bit can overlap.
		return (bits & other.bits) != 0;
	}

	final void addFlag(TrackingFlag flag) {
		bits |= flag.bit;
	}

}
