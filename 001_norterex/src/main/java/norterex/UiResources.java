/*
 * Creates and caches the fonts and images of one Display and disposes them together in
 * disposeAll(). The bold, info, large and huge fonts are derived from the base font. The base font
 * is the system font or, when a default size is configured, a copy at that size. Each derived font
 * is built once through createFont, which records it for disposal. Images are read from class
 * resources and cached by name. Gray, bordered and scaled variants are cached per source image. A
 * missing image resource ends the process.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UiResources {
	/**
	 * Platform default monospace family, used when no name is configured.
	 */
	public static final String monospaceFontName = Platform2.isLinux() ? "Monospace" : Platform2.isMacOs() ? "Monaco" : "Courier New";
	/**
	 * Read once when the class loads; getMonospaceFont prefers it over monospaceFontName.
	 */
	private static final String monospaceFontNameSetting = new MonospaceFontNameOption().getValue();

	public static final int monospaceFontSize = Platform2.isMacOs() ? 11 : 10;
	/**
	 * Read once when the class loads, with the platform size above passed to resolveValue.
	 */
	private static final int monospaceFontSizeSetting = new MonospaceFontSizeOption().resolveValue(monospaceFontSize);

	/**
	 * A value of 0 keeps the system font size; any positive value makes getBaseFont and applyFont
	 * use that size.
	 */
	private static final int defaultFontSize = new DefaultFontSizeOption().getValue();

	/**
	 * When true, getInfoFont returns the base font instead of a smaller one.
	 */
	private static final boolean useDefaultAsInfo = new UseDefaultInfoFontOption().getValueSynchronized();

	/**
	 * Fonts made by createFont, disposed in disposeAll.
	 */
	private final Collection disposables = new ArrayList();
	/**
	 * Images keyed by the name the caller passed, before any file suffix is added.
	 */
	private final Map imageCache = new HashMap();
	/**
	 * Gray copies keyed by their source image.
	 */
	private final Map grayImageCache = new HashMap();
	private final Map borderedImageCache = new HashMap();
	/**
	 * Scaled copies keyed by their source image; each is also added to trackedImages, which is how
	 * disposeAll disposes it.
	 */
	private final Map scaledImageCache = new HashMap();
	private final Set trackedImages = new HashSet();
	/**
	 * Fonts from getFont(FontData), keyed by FontData and kept apart from disposables.
	 */
	private final Map fontCache = new HashMap();

	private final Display display;
	/**
	 * Selects "-2.png" files when it is 2 and sets the enlargement in scaleImage.
	 */
	private final int dpiFactor;
	/**
	 * Each font field stays null until its getter first builds it.
	 */
	private Font boldFont;
	private Font infoFont;
	private Font baseFont;
	private Font largeFont;
	private Font hugeFont;
	private Font monospaceFont;

	UiResources(@NotNull Display display) {
		this.display = display;
		this.dpiFactor = WidgetUtils.getDpiFactor(display);
	}

	/**
	 * Bold variant of the base font. If the base is already bold, the font is enlarged instead of
	 * restyled.
	 */
	@NotNull
	public Font getBoldFont() {
		DisplayManager.checkSwtThread();
		if (boldFont == null) {
			FontData defaultFontData = getBaseFont().getFontData()[0];

			float size = defaultFontData.height;
			int style = defaultFontData.getStyle();
			if ((style & SWT.BOLD) == 0) {
				style |= SWT.BOLD;
			} else {
				// E.g. a bold 12 becomes 13 by adding one, and a bold 18 becomes 18 * 10 / 9 = 20.
				size = size < 13 ? size + 1 : size * 10f / 9;
			}

			this.boldFont = createFont(defaultFontData.getName(), size, style);
		}

		return this.boldFont;
	}

	/**
	 * Smaller font for secondary text: the base height times 11/13 on macOS or 9/10 elsewhere,
	 * e.g. 13 becomes 11 or 10 becomes 9, in the same face and style.
	 */
	@NotNull
	public Font getInfoFont() {
		DisplayManager.checkSwtThread();

		if (useDefaultAsInfo) {
			return getBaseFont();
		}

		if (this.infoFont == null) {
			FontData fontData = getBaseFont().getFontData()[0];

			float size;
			if (Platform2.isMacOs()) {
				size = fontData.height * 11f / 13f;
			} else {
				size = fontData.height * 9f / 10f;
			}

			this.infoFont = createFont(fontData.getName(), size, fontData.getStyle());
		}
		return this.infoFont;
	}

	/**
	 * Starts from the display's system font. A positive configured size replaces it with a new
	 * font of that size in the system face and style.
	 */
	@NotNull
	public Font getBaseFont() {
		DisplayManager.checkSwtThread();
		if (this.baseFont == null) {
			// Assigned before createFont runs, because createFont calls getBaseFont for the device
			// and would otherwise recurse.
			this.baseFont = display.getSystemFont();

			if (defaultFontSize > 0) {
				FontData fontData = this.baseFont.getFontData()[0];

				this.baseFont = createFont(
						fontData.getName(),
						defaultFontSize,
						fontData.getStyle());
			}
		}

		return this.baseFont;
	}

	/**
	 * 1.2 times the base height in the same face and style, e.g. 10 becomes 12.
	 */
	@NotNull
	public Font getLargeFont() {
		DisplayManager.checkSwtThread();
		if (this.largeFont == null) {
			FontData fontData = getBaseFont().getFontData()[0];

			final float size = fontData.height;
			int style = fontData.getStyle();

			this.largeFont = createFont(fontData.getName(), size * 1.2f, style);
		}

		return this.largeFont;
	}

	/**
	 * 1.5 times the base height in the same face and style, e.g. 10 becomes 15.
	 */
	@NotNull
	public Font getHugeFont() {
		DisplayManager.checkSwtThread();

		if (this.hugeFont == null) {
			FontData fontData = getBaseFont().getFontData()[0];

			final float size = fontData.height;
			int style = fontData.getStyle();

			this.hugeFont = createFont(fontData.getName(), size * 1.5f, style);
		}

		return this.hugeFont;
	}

	/**
	 * Uses the configured name, or the platform default, at the configured size in normal style.
	 */
	@NotNull
	public Font getMonospaceFont() {
		DisplayManager.checkSwtThread();

		if (this.monospaceFont == null) {
			this.monospaceFont = createFont(
				ObjectUtils.orElse(UiResources.monospaceFontNameSetting, UiResources.monospaceFontName),
				UiResources.monospaceFontSizeSetting,
				SWT.NORMAL
			);
		}

		return this.monospaceFont;
	}

	/**
	 * Asignes base font to supplied {@code control} if according option is set.
	 * @return {@code true} if font has been applied
	 */
	public boolean applyFont(@NotNull Control control) {
		// Without a configured size the control is left as is and keeps its native font.
		if (defaultFontSize > 0) {
			control.setFont(getBaseFont());
			return true;
		}
		return false;
	}

	/**
	 * Faded gray copy of an image with a direct palette, cached per source image. Each pixel's
	 * channels are pulled out by mask and shift and mixed into a luminance. The luminance is
	 * lightened toward white, and each channel is blended one part to three with that light value.
	 * Alpha values are then cut to 5/9.
	 */
	@NotNull
	public Image getGrayImage(@NotNull Image image) {
		DisplayManager.checkSwtThread();

		if (this.grayImageCache.containsKey(image)) {
			return (Image) this.grayImageCache.get(image);
		}

		// Pixels are edited in a clone of the image data.
		ImageData data = (ImageData) image.getImageData().clone();

		PaletteData palette = data.palette;
		// Only direct palettes carry the masks and shifts used below.
		Assertions.assertTrue(
				palette.isDirect,
				"unsupported image format");

		Rectangle boundy = image.getBounds();
		int rM = palette.redMask;
		int gM = palette.greenMask;
		int bM = palette.blueMask;
		int rS = palette.redShift;
		int gS = palette.greenShift;
		int bS = palette.blueShift;

		int[] pixelArray = new int[boundy.width];
		for (int i = 0; i < boundy.height; i++) {
			data.getPixels(
					0, i,
					boundy.width,
					pixelArray,
					0);

			for (int j = 0; j < pixelArray.length; j++) {
				int pixel = pixelArray[j];

				// A negative shift moves the masked bits right by its magnitude, bringing the
				// channel to its 8-bit value.
				int red = rS < 0
						? (pixel & rM) >>> (-rS)
						: (pixel & rM) << rS;
				int green = gS < 0
						? (pixel & gM) >>> (-gS)
						: (pixel & gM) << gS;
				int blue = bS < 0
						? (pixel & bM) >>> (-bS)
						: (pixel & bM) << bS;

				// Weighted luminance, e.g. red 200, green 100, blue 0 gives 60 + 59 + 0 = 119.
				int average = (int) (0.30 * red + 0.59 * green + 0.11 * blue);

				// Moves the luminance 60 percent of the way to white: 119 gives 255 - 4 * 136 / 10
				// = 255 - 54 = 201.
				int c = 255 - 4 * (255 - average) / 10;

				// Each channel becomes (channel + 3 * c) / 4, e.g. red 200 with c = 201 gives 803
				// / 4 = 200.
				int tor = blend(red, c);
				int tog = blend(green, c);
				int tob = blend(blue, c);

				// Repacks each channel by shifting it left by the negated shift.
				pixel =
						(tor << (-rS)) |
								(tog << (-gS)) |
								(tob << (-bS));

				data.setPixel(j, i, pixel);
			}
		}

		// Counts down over the alpha bytes, or runs zero times when there is no alpha data. Each
		// byte becomes 5/9 of its value, e.g. 255 becomes 141.
		for (int i = data.alphaData == null ? 0 : data.alphaData.length; i-- > 0; ) {
			data.alphaData[i] = (byte) RangeUtils.clamp(0, 5 * (data.alphaData[i] & 0xff) / 9, 0xff);
		}

		Image grayImage = new Image(image.getDevice(), data);
		this.grayImageCache.put(image, grayImage);
		return grayImage;
	}

	/**
	 * Copy framed by a border one DPI factor wide on each side, e.g. a 16x16 image at factor 2
	 * becomes 20x20. The frame is filled with a blend of two system colors, then the image is
	 * drawn at the border offset. The result is cached per source image.
	 */
	@NotNull
	public Image getBorderedImage(@NotNull Image image) {
		DisplayManager.checkSwtThread();

		if (this.borderedImageCache.containsKey(image)) {
			return (Image) this.borderedImageCache.get(image);
		}

		int border = WidgetUtils.getDpiFactor(this.display);

		Rectangle bounds = image.getBounds();

		Image borderedImage = new Image(image.getDevice(), bounds.width + 2 * border, bounds.height + 2 * border);

		GC gc = new GC(borderedImage);

		try {
			gc.setBackground(Colors.blendWithFactor(image.getDevice().getSystemColor(25),
					image.getDevice().getSystemColor(26),
					0.25));
			gc.fillRectangle(0, 0, bounds.width + 2 * border, bounds.height + 2 * border);
			gc.drawImage(image, border, border);
		} finally {
			// The GC is disposed even when drawing throws.
			gc.dispose();
		}

		this.borderedImageCache.put(image, borderedImage);
		return borderedImage;
	}

	/**
	 * Allows the hi-DPI variant by default.
	 */
	@NotNull
	public Image getImage(@NotNull String name) {
		return getImage(name, true);
	}

	/**
	 * Cached by name alone, so the hiDpi choice of the first call decides what later calls get for
	 * that name.
	 */
	@NotNull
	public Image getImage(@NotNull String name, boolean hiDpi) {
		DisplayManager.checkSwtThread();

		Image cached = (Image) imageCache.get(name);
		if (cached != null) {
			return cached;
		}

		Image image;

		// With DPI scaling disabled, a HiDpiImageProvider lets SWT ask for the "-2.png" file only
		// at zoom 150 or more. Otherwise the file is picked once from dpiFactor.
		if (WidgetUtils.dpiScalingDisabled) {
			ImageData imageData = loadImageData(name + ".png");
			if (hiDpi) {
				image = new Image(display, new HiDpiImageProvider(this, imageData, name));
			} else {
				image = new Image(display, imageData);
			}
		} else {
			ImageData imageData = loadImageData(resolveImageName(name, hiDpi));
			image = new Image(display, imageData);
		}

		imageCache.put(name, image);
		return image;
	}

	/**
	 * Builds one Font per distinct FontData and reuses it for equal keys; these fonts are disposed
	 * from fontCache in disposeAll.
	 */
	@NotNull
	public Font getFont(@NotNull FontData fontData) {
		DisplayManager.checkSwtThread();

		Font font = (Font) this.fontCache.get(fontData);
		if (font == null) {
			font = new Font(this.display, fontData);
			this.fontCache.put(fontData, font);
		}
		return font;
	}

	/**
	 * The image is disposed in disposeAll; since trackedImages is a set, adding the same image
	 * twice keeps one entry.
	 */
	public void trackImage(@NotNull Image image) {
		this.trackedImages.add(image);
	}

	/**
	 * Disposes the createFont fonts, the name-cached images, the gray and bordered copies, the
	 * tracked images (which include the scaled copies) and the fonts from getFont.
	 */
	void disposeAll() {
		DisplayManager.checkSwtThread();

		for (Resource disposable : (Collection<Resource>) this.disposables) {
			disposable.dispose();
		}

		for (Image image : (Collection<Image>) this.imageCache.values()) {
			image.dispose();
		}

		for (Image image : (Collection<Image>) this.grayImageCache.values()) {
			if (image != null) {
				image.dispose();
			}
		}

		for (Image image : (Collection<Image>) this.borderedImageCache.values()) {
			if (image != null) {
				image.dispose();
			}
		}

		for (Image image : (Set<Image>) this.trackedImages) {
			image.dispose();
		}

		for (Font font : (Collection<Font>) this.fontCache.values()) {
			font.dispose();
		}
	}

	@NotNull
	private String resolveImageName(@NotNull String namespaceRelativeName, boolean hiDpi) {
		// E.g. "save" gives "save-2.png" when dpiFactor is 2 and hiDpi is true, and "save.png"
		// otherwise.
		return namespaceRelativeName + ((this.dpiFactor == 2 && hiDpi)
				? "-2.png"
				: ".png");
    }

	/**
	 * Never returns null. A missing resource prints a stack trace in debug builds, disposes the
	 * display and exits with status -1.
	 */
	@NotNull
	final ImageData loadImageData(@NotNull String name) {
		final ImageData imageData = readImageData(name);

		if (imageData == null) {
			if (DebugFlags.isDebugBuild) {
				new Throwable().printStackTrace();
			}
			DisplayManager.disposeDisplay();
			System.exit(-1);
			throw new BugException(); // compiler requires
		}

		return imageData;
	}

	/**
	 * Mixes three parts white level with one part component, e.g. (40 + 3 * 200) / 4 = 160.
	 */
	private int blend(int component, int white) {
		return (component + 3 * white) / 4;
	}

	/**
	 * Returns null, after a fatal log entry, when the resource URL can't be resolved; a read
	 * failure throws a BugException instead.
	 */
	@Nullable
	private ImageData readImageData(@NotNull String name) {
		URL imageUrl = ClassUtils.resourceUrl(getClass(), name);
		if (imageUrl == null) {
			getLogger().fatal("Can't create URL (" + name + ")");
			return null;
		}
		try {
			try (InputStream openStream = imageUrl.openStream()) {
				return new ImageData(openStream);
			}
		} catch (IOException e) {
			throw new BugException(e);
		}
	}

	/**
	 * FontData takes whole points, so height is then set to the exact float, e.g. 10.8 keeps its
	 * fraction rather than becoming 10. The device comes from the base font, and each font made
	 * here goes into disposables.
	 */
	private Font createFont(String name, float size, int style) {
		FontData fontData = new FontData(name, (int) size, style);
		fontData.height = size;

		Font font = new Font(this.getBaseFont().getDevice(), fontData);
		this.disposables.add(font);
		return font;
	}

	// ------------------------------------------------------------------------------------------
	// The names under which callers ask for the fonts and images above (DisplayManager.getDispatcher()).

	/** The font of ordinary text, see {@link #getBaseFont()}. */
	@NotNull
	public Font getFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getDefaultFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getNormalFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getTextFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getLabelFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getMessageFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getLinkFont() {
		return getBaseFont();
	}

	@NotNull
	public Font getScrollableFont() {
		return getBaseFont();
	}

	/**
	 * The names ending in Style return the same Font object as getBaseFont.
	 */
	@NotNull
	public Font getDefaultStyle() {
		return getBaseFont();
	}

	@NotNull
	public Font getTextStyle() {
		return getBaseFont();
	}

	@NotNull
	public Font getLabelStyle() {
		return getBaseFont();
	}

	@NotNull
	public Font getPrimaryStyle() {
		return getBaseFont();
	}

	/** The font the system gives controls, without the configured size. */
	@NotNull
	public Font getSystemFont() {
		// Returned as the display gives it; it is not added to any list that disposeAll walks.
		return display.getSystemFont();
	}

	/** The smaller font of hints and details, see {@link #getInfoFont()}. */
	@NotNull
	public Font getSmallFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getHintFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getDetailFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getNoteFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getCompactFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getDescriptionFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getPlaceholderFont() {
		return getInfoFont();
	}

	@NotNull
	public Font getHintStyle() {
		return getInfoFont();
	}

	@NotNull
	public Font getSecondaryStyle() {
		return getInfoFont();
	}

	/** The font of section headers, see {@link #getBoldFont()}. */
	@NotNull
	public Font getHeaderFont() {
		return getBoldFont();
	}

	/** The font of titles, see {@link #getLargeFont()}. */
	@NotNull
	public Font getTitleFont() {
		return getLargeFont();
	}

	@NotNull
	public Font getHeadlineFont() {
		return getLargeFont();
	}

	/** The font of command output, see {@link #getMonospaceFont()}. */
	@NotNull
	public Font getOutputFont() {
		return getMonospaceFont();
	}

	/** Gives the control the base font, see {@link #applyFont(Control)}. */
	public void applyDefaultFont(@NotNull Control control) {
		applyFont(control);
	}

	public void register(@NotNull Control control) {
		applyFont(control);
	}

	public void registerControl(@NotNull Control control) {
		applyFont(control);
	}

	public void attach(@NotNull Control control) {
		applyFont(control);
	}

	public void configure(@NotNull Control control) {
		applyFont(control);
	}

	public void configureLabel(@NotNull Control control) {
		applyFont(control);
	}

	public void applyTo(@NotNull Control control) {
		applyFont(control);
	}

	public void trackDisposable(@NotNull Image image) {
		trackImage(image);
	}

	@NotNull
	public Image getDisabledImage(@NotNull Image image) {
		return getGrayImage(image);
	}

	@NotNull
	public Image decorateImage(@NotNull Image image) {
		return getBorderedImage(image);
	}

	@NotNull
	public Image loadImage(@NotNull String name) {
		return getImage(name);
	}

	@NotNull
	public Image loadImage(@NotNull String name, boolean hiDpi) {
		return getImage(name, hiDpi);
	}

	/**
	 * The image enlarged by the DPI factor, e.g. a 16x16 icon to 32x32 at factor 2. The result is
	 * cached and disposed in disposeAll().
	 */
	@NotNull
	public Image scaleImage(@NotNull Image image) {
		DisplayManager.checkSwtThread();
		// At factor 1 or below the source image itself comes back, and nothing is cached.
		if (this.dpiFactor <= 1) {
			return image;
		}
		Image scaled = (Image) this.scaledImageCache.get(image);
		if (scaled == null) {
			ImageData data = image.getImageData();
			// scaledTo resamples the pixel data to the enlarged size, e.g. 16x16 to 32x32 at
			// factor 2.
			scaled = new Image(this.display, data.scaledTo(data.width * this.dpiFactor, data.height * this.dpiFactor));
			this.scaledImageCache.put(image, scaled);
			// disposeAll walks trackedImages, not scaledImageCache, so this line is what disposes
			// the copy.
			this.trackedImages.add(scaled);
		}
		return scaled;
	}

	@NotNull
	public String getGtkVersion() {
		// Passes the call through to DisplayManager.
		return DisplayManager.getGtkVersion();
	}

	/**
	 * Logger for resource lookup failures, fetched again on each call.
	 */
	private static Logger2 getLogger() {
		return Log.getLogger("q.swt.resources");
	}
}
