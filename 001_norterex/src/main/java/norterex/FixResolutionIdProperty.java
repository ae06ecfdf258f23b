/*
 * String property, keyed in its annotation with default "1", that supplies the ID FixResolution
 * reads once when its class initializes.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class FixResolutionIdProperty extends @QPropDescS(key = "jira.fixResolutionId", def = "1", desc = "When NorteRex will resolve a JIRA issue (usually on *Push*), it has to know the /Fix/ resolution ID. By default, JIRA is using '1' here. In case you have custom resolutions you can use this system property to adjust the ID.") StringProperty {
}
