/*
 * Supplies a set of path prefixes; EMPTY always supplies an empty set.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

public interface PrefixSource {

    PrefixSource EMPTY = Collections::emptySet;

    Set<FsPath> getPrefixes();

}
