package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Boolean setting, default false, that separates refs in details lists with new lines instead of
 * commas and turns off wrapping.
 */
class UseNewLineRefSeparatorProp extends @QPropDescB(key = "log.details.useNewLineAsRefSeparator", desc = "If set to `true` new-lines are used " +
		"instead of commas to separate refs in the Log's Details view.", def = false, needsRestart = false) BooleanProperty {
}
