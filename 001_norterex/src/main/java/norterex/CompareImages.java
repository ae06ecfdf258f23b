/*
 * Loads the compare save image once through the display dispatcher and keeps it in a static field.
 * getSaveImage returns null until loadImages has run.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public final class CompareImages
{
    private static Image saveImage;

    public static void loadImages() {
        CompareImages.saveImage = loadImage("save2");
    }

    public static Image getSaveImage() {
        return CompareImages.saveImage;
    }

    private static Image loadImage(final String s) {
        return DisplayManager.getDispatcher().getImage("/images/compare/" + s);
    }
}
