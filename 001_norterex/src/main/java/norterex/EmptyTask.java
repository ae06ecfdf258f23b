/*
 * Dialog handler whose resetCache hook does nothing.
 */
package norterex;

class EmptyTask extends OptionHandler2 {
	EmptyTask(@SuppressWarnings("unused") DebugDialogAction action) {
	}
	@Override
	protected void resetCache() { /* nothing */ }
}
