/*
 * Declares the string preference that holds the template for pull request integration messages; it
 * defaults to the id and message, and changes apply without a restart.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

@QPropDescS(key = "reviews.integrateMessageTemplate",
		def = "Integrate pull request ${id}: ${message}",
		needsRestart = false,
		desc = "The message template for integrating pull requests. Supported variables: ${id}, ${message}, ${source}, ${target}, ${creatorName}, ${creatorEmail}, ${creationTime}")
class IntegrateTemplateProp extends StringProperty {
}
