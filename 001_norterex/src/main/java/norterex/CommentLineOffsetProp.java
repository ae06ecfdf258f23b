/*
 * An integer setting, default 1 and changeable without restart, that createThread writes as the
 * start offset of new line-comment threads.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class CommentLineOffsetProp extends @QPropDescI(
    key = "azure.pullrequests.commentLineOffset",
    def = 1,
    needsRestart = false,
    desc = "The line comment value to be sent with REST calls when adding a pull request comment (newer Azure DevOps versions require `1` here, while older versions may require `0`)."
) IntegerProperty {
}
