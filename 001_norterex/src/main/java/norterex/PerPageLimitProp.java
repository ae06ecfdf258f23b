/*
 * Integer property for objects per Bitbucket Server page; its default of 0 means the server's own
 * default, and the declared max is 1000.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PerPageLimitProp extends @QPropDescI(key = "bitbucketServer.perPageLimit",
        max = 1000,
        def = 0,
        needsRestart = false,
        desc = "The number of objects per page retrieved from the Bitbucket Server " +
                "(0 denotes the server's default).",
        alternates = "stash.perPageLimit") IntegerProperty {
}
