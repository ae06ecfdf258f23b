/*
 * Holds the small compare-preview icons in static fields. loadImages must run before the getters,
 * which return null until then. Each image is fetched by id under "/images/comparepreview/" from
 * the display dispatcher.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

public class ComparePreviewImages
{
	private static Image failureImage;
	private static Image nextDiffImage;
	private static Image previousDiffImage;
	private static Image refreshImage;

	public static void loadImages()
	{
		failureImage = loadImage( "failure");
		nextDiffImage = loadImage( "small-diff-next" );
		previousDiffImage = loadImage( "small-diff-previous" );
		refreshImage = loadImage( "small-refresh" );
	}

	public static Image getRefreshImage()
	{
		return refreshImage;
	}

	public static Image getPreviousDiffImage()
	{
		return previousDiffImage;
	}

	public static Image getNextDiffImage()
	{
		return nextDiffImage;
	}

	private static Image loadImage( String id )
	{
		return DisplayManager.getDispatcher().getImage( "/images/comparepreview/" + id );
	}
}
