/*
 * Declares a boolean setting, off by default and also read under an alternate key, whose value
 * LogGraphFilter hands to TopoFilterProcessor.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AlwaysIncludeMergesProperty extends
             @QPropDescB( key = "log.graph.filter.alwaysIncludeContainingMerges",
             def = false,
             alternates = "log.graph.topoFilter.alwaysIncludeContainingMerges",
             desc = "Set to `true` to always include (at least) those merge commits by which a matching commit is reachable." )
             BooleanProperty
{
}
