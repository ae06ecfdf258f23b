package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * Maximal number of completion proposals
 */
class FileCompletionMaxEntriesProp extends @QPropDescI(
    key = "commit.fileCompletion.maxEntries",
    def = 1000,
    desc = "In the Commit message input field you can trigger a file name completion using Ctrl+Space. " +
        "This option limits the maximum number of displayed entries."
) IntegerProperty {
}
