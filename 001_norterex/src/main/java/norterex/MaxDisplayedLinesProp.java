package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Default 100 and minimum 1; although no restart is needed, entries read it only when they are
 * created.
 */
class MaxDisplayedLinesProp extends @QPropDescI(key = "output.view.maxDisplayedLines", def = 100, min = 1, needsRestart = false, desc = "The number of lines per command which should be displayed in the Output view.") IntegerProperty {}
