package norterex;

import java.io.IOException;

/**
 * An IOException, so cancellation can pass through Reader APIs that only declare IOException.
 */
public class CancelledException2 extends IOException {
	public static void throwIfRaised(Flag flag) throws CancelledException2 {
		if (flag != null && flag.isRaised()) {
			throw new CancelledException2();
		}
	}

	public CancelledException2() {
		super("Cancelled");
	}

	public CancelledException2(Throwable cause) {
		super("Cancelled", cause);
	}
}
