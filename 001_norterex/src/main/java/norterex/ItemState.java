/*
 * Per-key label text, hint and active count kept by SelectionStateTracker.
 */
package norterex;

final class ItemState
{
	String text;
	String hint;
	int activeCount;
}
