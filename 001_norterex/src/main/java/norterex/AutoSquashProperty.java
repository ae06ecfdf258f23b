package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Default false; read by AbstractInteractiveRebaseAction when creating a standard rebase, no restart
 * needed.
 */
class AutoSquashProperty extends @QPropDescB(
    key = "git.rebaseInteractive.autoSquash",
    desc = "Configures whether interactive rebase will automatically squash commits with the 'fixup! ' prefix.",
    def = false,
    needsRestart = false
) BooleanProperty {}
