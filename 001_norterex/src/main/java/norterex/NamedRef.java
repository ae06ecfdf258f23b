/*
 * Renderer factory that also exposes a string key, a flag and a long value.
 */
package norterex;

public interface NamedRef extends ColumnRendererFactory {

    String getKey();

    boolean isFlagged();

    long getValue();
}
