/*
 * Integer setting used as the page limit when listing pull requests; it must be at least one and
 * defaults to three.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PullRequestPageLimitProp extends @QPropDescI(key = "azure.pullRequestPageLimit", min = 1, def = 3, needsRestart = false, desc =
      "The number of pull requests to fetch from Azure DevOps is limited by /pages/ (one page contains a couple of pull requests).") IntegerProperty {

}
