/*
 * Boolean setting, on by default and applied without restart; while it is on,
 * ImageContent.fromStream refuses SVG image data.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ShowSvgAsTextProperty extends @QPropDescB(
    key = "changesView.showSvgAsText",
    def = true,
    needsRestart = false,
    desc =
        "This option specified whether SVG files should be shown as text files instead of image. This option only has influence on Linux."
) BooleanProperty {
}
