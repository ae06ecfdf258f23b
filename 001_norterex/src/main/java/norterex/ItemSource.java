/*
 * Supplies a list of items; the implementations here build that list from flags or map values.
 */
package norterex;

import java.util.List;

interface ItemSource {
	List getItems();
}
