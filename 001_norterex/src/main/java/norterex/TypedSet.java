/*
 * Marker interface that adds nothing to Set and serves as the type the set suppliers create.
 */
package norterex;

import java.util.Set;

interface TypedSet extends Set {
}
