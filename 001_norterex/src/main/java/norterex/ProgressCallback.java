/*
 * Callback through which running work signals progress; increaseProgress takes no amount.
 */
package norterex;

public interface ProgressCallback {
	void increaseProgress();
}
