/*
 * Holds the normal, hover and disabled variants of one image plus an optional badge, all fixed at
 * construction.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageSet {
	private final Image normalImage;
	private final Image hoverImage;
	private final Image disabledImage;
	/**
	 * The only image that may be null, so callers of getBadgeImage must check it; the constructor
	 * calls this parameter background.
	 */
	private final @Nullable Image badgeImage;

	public ImageSet( @NotNull final Image base, @NotNull final Image hover, @NotNull final Image disabled,
			@Nullable final Image background ) {
		this.normalImage = base;
		this.hoverImage = hover;
		this.disabledImage = disabled;
		this.badgeImage = background;
	}

	public @NotNull Image getNormalImage() {
		return normalImage;
	}

	public @NotNull Image getHoverImage() {
		return hoverImage;
	}

	public @NotNull Image getDisabledImage() {
		return disabledImage;
	}

	public @Nullable Image getBadgeImage() {
		return badgeImage;
	}
}
