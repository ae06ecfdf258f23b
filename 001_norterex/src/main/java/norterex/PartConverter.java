/*
 * Combines reading a value from and writing it to a PrefsNode part.
 */
package norterex;

public interface PartConverter extends PartReader, PartWriter {
}
