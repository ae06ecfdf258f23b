package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Whether to keep the commit message file after
 * running the commit command.
 */
class KeepFileProperty extends @QPropDescB(
		key = "commit.message.keepFile",
		def = false,
		needsRestart = false,
		desc = "Commit messages will be stored in a temporary file that is specified to the Git command. By default they are deleted after the command. To prevent this, e.g. for investigating the executed commands, set this property to `true`."
) BooleanProperty {
}
