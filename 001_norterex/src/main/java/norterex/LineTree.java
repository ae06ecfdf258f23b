/*
 * Change tree of one side, given to its PairedChanges and cleared before each rebuild.
 */
package norterex;

public final class LineTree extends NodeList {
}
