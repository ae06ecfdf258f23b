/*
 * A list row that writes its text to a sink; its icon text is optional and empty by default.
 */
package norterex;

public abstract class ListEntry {
    protected abstract void renderText(final StyledTextSink entry);

    protected void renderIcon(final ValueSink sink) {
    }
}
