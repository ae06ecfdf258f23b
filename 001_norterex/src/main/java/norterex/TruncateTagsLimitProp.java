/*
 * Declares an integer setting, default 1 with no restart needed, described as the tag count above
 * which a node's tags show as one truncated ref.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class TruncateTagsLimitProp extends @QPropDescI(key = "standard.graph.history.truncateTagsLimit", def = 1, needsRestart = false, desc = "The limit above which all tag-refs on a graph node will show up as single truncated ref.") IntegerProperty {}
