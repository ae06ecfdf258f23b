/*
 * Supplies image data for each zoom level. Below 150 percent it gives the standard image.
 * Otherwise it gives a companion file named with a "-2.png" suffix, which the owner loads on the
 * first such request.
 */
package norterex;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;

class HiDpiImageProvider implements ImageDataProvider {
	// self-lazyinit
	private ImageData hiDpiImage;

	final ImageData standardImage;
	final String fileName;
	final UiResources owner;

	HiDpiImageProvider(UiResources owner, ImageData standardImage, String fileName) {
		this.owner = owner;
		this.standardImage = standardImage;
		this.fileName = fileName;
	}

	public ImageData getImageData(int zoom) {
		if (zoom < 150) {
			return this.standardImage;
		} else {
			// Loaded only once, so zoom 150 and zoom 200 get the same data.
			if (this.hiDpiImage == null) {
				hiDpiImage = owner.loadImageData(this.fileName + "-2.png");
			}
			return hiDpiImage;
		}
	}
}
