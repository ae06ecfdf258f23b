/*
 * Boolean setting, on by default, that switches simple markdown formatting in error dialogs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ErrorDialogMarkdownProp extends @QPropDescB(
    key = "ui.errorDialog.markdownSupport",
    def = true,
    desc = "Set this option to `false` to disable simple markdown formatting for error dialogs."
) BooleanProperty {
}
