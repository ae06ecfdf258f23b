/*
 * A stream sink that also offers a no-argument finish call.
 */
package norterex;

public interface CopyHandler extends InputStreamSink {
	void finish();
}
