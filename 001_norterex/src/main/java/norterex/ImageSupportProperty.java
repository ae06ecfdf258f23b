/*
 * Switch, on by default, for image detection in the changes view; the older key is still read as
 * an alternate.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class ImageSupportProperty extends com.miratra.core.prop.@QPropDescB(
	key = "changes.imageSupport",
	def = true,
	needsRestart = false,
	alternates = {"changesView.imageSupport"},
	desc = "By default, images will be detected for the Changes view. Set this option to `false` to disable the image detection."
) BooleanProperty {
}
