/*
 * Integer setting used as the page limit for comment thread reads. It declares no minimum, so any
 * value below one skips comment reading.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class CommentPageLimitProp extends @QPropDescI(key = "azure.pullRequestCommentPageLimit", def = 100, needsRestart = false, alternates = {"azure.commentPageLimit"}, desc =
      "The number of Azure DevOps pull request comment /pages/ to retrieve from the server. Set to `0` to disable comments retrieval entirely.") IntegerProperty {

}
