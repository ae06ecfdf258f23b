package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Integer setting, default 200, limited to 100 through 10000: the text length after which
 * comma-separated ref lists wrap.
 */
class WrapTooLongLinesProp extends @QPropDescI(key = "log.details.wrapTooLongLinesAfter", desc = "Defines after which line length " +
		"a comma-separated refs list will be wrapped in the Log's Details view.",
		def = 200, min = 100, max = 10000, needsRestart = false) IntegerProperty {
}
