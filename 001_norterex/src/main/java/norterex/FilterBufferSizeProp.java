/*
 * Declares the setting, in bytes, that caps how much filter output is buffered in memory for
 * caching; its default equals its minimum.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class FilterBufferSizeProp extends @QPropDescI(key = "core.cat.filterContentBufferSize", def = 1024000, min = 1024000, needsRestart = false,
        desc = "The maximum file content size which will be buffered in memory to avoid possibly expensive git filter rereads.") IntegerProperty {
}
