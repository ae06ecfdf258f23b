/*
 * Reusable list that TreeFinder.findInto clears and fills with matching nodes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class ResultList {
	public List<StatusFileNode> results = new ArrayList<>();
}
