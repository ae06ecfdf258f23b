/*
 * Lowercase extension list, separated by a comma and a space, that isImageFile uses to decide
 * which changed files are read as images.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

class ImageExtensionsProperty extends com.miratra.core.prop.@QPropDescS(
	key = "changes.imageSupport.extensions",
	def = "bmp, ico, gif, jpg, jpeg, png",
	needsRestart = false,
	desc = "This list contains all file extensions (in lowercase form) that are tried to read as image."
) StringProperty {
}
