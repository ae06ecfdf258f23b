/*
 * A HashSet carrying the TypedSet marker, so MultiMap treats it as multi-valued.
 */
package norterex;

import java.util.HashSet;

final class ValueSet extends HashSet implements TypedSet {
}
