/*
 * Declares an integer setting that caps how many pages of Bitbucket Cloud pull requests are
 * fetched: default 3, minimum 1, applied without restart, with one alternate key.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class BitbucketCloudPullRequestPageLimitProp extends @QPropDescI(key="bitbucketCloud.pullRequestPageLimit",
        min=1,
        def=3,
        needsRestart=false,
        desc="The number of pull requests to fetch from Bitbucket Cloud is limited by /pages/ (one page contains a couple of pull requests).",
        alternates="bitbucket.pullRequestPageLimit") IntegerProperty { }
