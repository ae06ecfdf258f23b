/*
 * Boolean preference "textEditors.syntaxHighlighting", defaulting to true, declared entirely
 * through the QPropDescB annotation on its supertype.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class SyntaxHighlightingPref
		extends com.miratra.core.prop.@QPropDescB(key = "textEditors.syntaxHighlighting", def = true,
		desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") BooleanProperty {
}
