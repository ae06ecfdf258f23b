/*
 * Declares the integer setting for how many pages of Bitbucket Cloud pull-request comments to
 * load: default 100, no declared minimum, two alternate keys, and values below 1 skip comment
 * loading in BitbucketRefresh.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PullRequestCommentPageLimitProp extends @QPropDescI(key="bitbucketCloud.pullRequestCommentPageLimit",
		def = 100,
		needsRestart = false,
		desc="The number of Bitbucket Cloud pull request comment /pages/ to retrieve from the server. Set to `0` to disable comments retrieval entirely.",
		alternates="bitbucket.pullRequestCommentPageLimit, bitbucket.commentPageLimit"
) IntegerProperty {}
