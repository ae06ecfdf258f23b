/*
 * A single-method source of an entry list, taking a boolean that implementations interpret.
 */
package norterex;

import java.util.List;

public interface RefListProvider 
{
List getEntries(boolean silent);

}
