/*
 * Supplies extra name/value pairs for a caller. EMPTY always returns an empty list.
 */
package norterex;

import java.util.Collections;
import java.util.List;

public interface ExtraFieldsProvider {
	ExtraFieldsProvider EMPTY = Collections::emptyList;

	List<Pair<String, String>> getAdditionalFields();
}
