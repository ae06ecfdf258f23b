/*
 * TypedSet implementation that inherits all of its behaviour from ListSet.
 */
package norterex;

final class TypedSetImpl extends ListSet implements TypedSet {
}
