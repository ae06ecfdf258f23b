/*
 * Integer setting jenkins.timeout, 10 seconds by default, used as the build fetcher's wait limit
 * per phase.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class JenkinsTimeoutProperty extends @QPropDescI(
    key = "jenkins.timeout",
    def = 10,
    desc = "Specifies the timeout in seconds after which a Jenkins-query should be terminated.",
    needsRestart = false) IntegerProperty {
}
