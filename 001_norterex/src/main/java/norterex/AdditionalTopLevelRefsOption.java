/*
 * Declares an experimental string option, stored under the key core.refs.additionalTopLevelRefs,
 * that holds a comma-separated list of extra top-level refs to process.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class AdditionalTopLevelRefsOption extends @QPropDescS(key = "core.refs.additionalTopLevelRefs", experimental = true, desc = "You can specify a comma-separated list of additional top-level refs which should be processed. However, there is no guarantee that these refs will appear everywhere in the GUI; they may only appear in specific GUI controls. Example: `JIRI\\_HEAD`") StringProperty {
}
