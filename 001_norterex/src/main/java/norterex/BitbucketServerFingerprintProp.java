/*
 * String property for the default Bitbucket Server HTTPS fingerprint; it sets needsRestart to
 * false and lists stash.https.fingerprint under alternates.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class BitbucketServerFingerprintProp extends @QPropDescS(key = "bitbucketServer.https.fingerprint",
        needsRestart = false,
        desc = "The default fingerprint of your Bitbucket Server. " +
                "Specifying this option prevents a fingerprint dialog showing up.",
        alternates = "stash.https.fingerprint") StringProperty {
}
