/*
 * Integer setting clone.maxRecentUrls, default 3, that limits how many recent clone URLs keep
 * recency order.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RecentUrlsProperty extends @QPropDescI(key = "clone.maxRecentUrls", def = 3,
    desc = "The Clone wizard remembers all used paths, but for easier finding only a few are shown " +
           "in last-recently used order, the others sorted alphabetically.") IntegerProperty {}
