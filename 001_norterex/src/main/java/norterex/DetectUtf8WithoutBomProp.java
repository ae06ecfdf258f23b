/*
 * Boolean setting, default true, that lets TextReaderFactory guess UTF-8 for input without a byte
 * order mark; read once per factory.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "text.detectUtf8WithoutBOM",
        def = true,
        needsRestart = false,
        desc = "This option defines whether UTF-8 encoded files without BOM should be detected as UTF-8 encoded."
)
class DetectUtf8WithoutBomProp extends BooleanProperty {}
