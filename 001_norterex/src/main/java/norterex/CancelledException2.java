package norterex;

import java.io.IOException;

/**
 * An IOException, so cancellation can pass through Reader APIs that only declare IOException.
 */
public class CancelledException2 extends IOException {
	public CancelledException2() {
		super("Cancelled");
	}

	public CancelledException2(Throwable cause) {
		super("Cancelled", cause);
	}
}
