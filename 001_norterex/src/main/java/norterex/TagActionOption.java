package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Defaults to true; setting false removes Add Tag from advanced mode.
 */
class TagActionOption extends @QPropDescB(key = "standard.actions.advanced.addTag", def = true, desc = "Set this option to `true` to activate 'Add Tag' in the advanced mode.") BooleanProperty {}
