/*
 * Integer setting, default 0, that caps how many decoded characters the UTF-8 guess examines;
 * TextReaderFactory reads it when each factory is built.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
        key = "text.detectUtf8WithoutBOM.maxChars",
        def = 0,
        needsRestart = false,
        desc = "If detection of UTF-8 encoded text files without BOM is enabled, this option configures how much characters are processed. 0 means all characters."
)
class DetectUtf8MaxCharsProp extends IntegerProperty {}
