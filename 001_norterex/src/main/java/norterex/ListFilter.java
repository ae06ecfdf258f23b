/*
 * Transforms a list of rows; IDENTITY returns the same list instance unchanged.
 */
package norterex;

import java.util.List;

public interface ListFilter
{
	ListFilter IDENTITY = list -> list;

	List filter(List list);
}
