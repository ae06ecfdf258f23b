package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Property descriptions for completion.
 */
class CompletionProperties extends com.miratra.core.prop.@QPropDescB(key="completion.useAltAsModifier", def=false, desc="If this option is set, `Alt+Space` is used as completion shortcut, otherwise `Ctrl+Space`.") BooleanProperty {
}
