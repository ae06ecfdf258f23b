/*
 * Supplies avatar images per email address and size, handing out a coloured initials placeholder
 * at once and swapping in the real image later. fetchImage runs on the SWT thread, stores the
 * placeholder in imagesByEmail and queues an (email, size) request. runFetchLoop waits on the
 * instance monitor, takes requests, reads a cached file or downloads one, then swaps the result in
 * through syncExec. Once the queue is empty, flush callbacks run and replaced images are disposed.
 * The maps, the queue and the clear flag are shared between both threads and guarded by this
 * object's monitor.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles all the Gravatar caching logic in one place.
 */
public final class GravatarCache {

    private static final Logger2 log = Log.getLogger("norterex.gravatarCache");

    /**
     * These options are read once, when the class is initialised.
     */
    private static final String cacheDirectory = new AvatarCacheSetting().getNonNullValue();
    private static final String gravatarUrl = new AvatarServerUrlOption().getValue();
    private static final String profileUrl = new AvatarServerUrlClickOption().getValue();
    public static final int smallSize = new AvatarSizeOption().getValue();
    public static final int largeSize = new AvatarSmallSizeOption().getValue();
    /**
     * Held as a property and read each time a download is about to be cached.
     */
    private static final BooleanProperty fileNameByEmail = new AvatarCacheEmailOption();

    private final UrlOpener httpClient;
    private final Path cacheDir;
    private final Display display;
    private final int dpiScale;
    /**
     * Maps a normalized email to a map from pixel size to AvatarLoadResult.
     */
    private final Map imagesByEmail;
    /**
     * fetchImage stores normalized email to initials here; putIfAbsent keeps the first initials
     * seen for an address.
     */
    final Map emailByHash;
    /**
     * Holds pending Pair(normalized email, Integer size) entries, deduplicated by fetchImage.
     */
    private final Queue requestQueue;
    /**
     * Collects images replaced in imagesByEmail; notifyAndDispose disposes them only after the
     * flush callbacks have run.
     */
    private final Set disposableImages;
    private final List flushCallbacks = new ArrayList();
    /**
     * Set by requestClear and consumed by runFetchLoop, which then drops the queue and clears the
     * cache.
     */
    private boolean clearRequested;
    private boolean enabled = true;

    /**
     * The runnable runs on every flush until the control is disposed, at which point the listener
     * removes it.
     */
    public void addDisposeCallback(@NotNull Control control, Runnable runnable) {
        flushCallbacks.add(runnable);
        control.addListener(
            SWT.Dispose,
            event -> flushCallbacks.remove(runnable)
        );
    }

    /**
     * The flag becomes addIntoCache for each fetch, so when it is false, only files already on
     * disk are used. A change triggers a clear only on the SWT thread, because requestClear
     * asserts that thread.
     */
    public void setEnabled(boolean flag) {
        if (enabled == flag) {
            return;
        }

        enabled = flag;
        if (DisplayManager.isSwtThread()) {
            requestClear();
        }
    }

    public GravatarCache(@NotNull ProxySettings proxySettings, @NotNull Display display, @NotNull AppPaths paths) {
        imagesByEmail = new HashMap();
        emailByHash = new HashMap();
        requestQueue = new ArrayDeque();
        disposableImages = new HashSet();
        this.display = display;
        httpClient = new DefaultUrlOpener(proxySettings, DisplayManager.getPlatformHelper().getRootScope());
        // An empty setting, one that toPathOrNull rejects, or one naming a missing directory falls
        // back to gravatar-cache under the settings path.
        Path cacheDir = cacheDirectory.length() > 0 ? PathUtils.toPathOrNull(cacheDirectory) : null;
        if (cacheDir != null && !Files.isDirectory(cacheDir)) {
            log.warn("Cache directory does not exist (using default one): " + cacheDir.toString());
            cacheDir = null;
        }
        if (cacheDir == null) {
            cacheDir = paths.getSettingsPath().resolve("gravatar-cache");
        }
        this.cacheDir = cacheDir;
        // newImageRequest and getDefaultImage multiply the requested size by this factor.
        this.dpiScale = WidgetUtils.computeDpiFactor(display);
        log.info("Using dpi scaling factor " + dpiScale);
        // As a low-priority daemon, the thread does not keep the JVM running.
        Thread thread = new OwnerThread(this, "gravatar-fetching-thread");
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Only sets the flag and wakes the fetch loop, which then drops pending requests, deletes
     * cache files and disposes every image.
     */
    public synchronized void requestClear() {
        DisplayManager.checkSwtThread();
        clearRequested = true;
        notifyAll();
    }

    public ImageRequest newImageRequest(@NotNull Control control, int size, @NotNull Consumer imageConsumer) {
        return new ImageRequest(this, control, size * dpiScale, imageConsumer);
    }

    /**
     * Empty initials and email make createPlaceholder return a fully transparent square, and
     * fetchImage never queues the empty address.
     */
    public Image getDefaultImage(int size) {
        // Create a transparent image to use as placeholder.
        return fetchImage("", "", size * dpiScale).image;
    }

    /**
     * Unlike getDefaultImage, this does not scale size by dpiScale.
     */
    public Image getImage(String name, String email, int size) {
        return Assertions.requireNotNull(fetchImage(
            getInitials(name, email),
            email,
            size
        )).image;
    }

    /**
     * Load a bunch of gravatar images at once. This method is synchronous and
     * must not be called from the UI thread.
     *
     * @return nr of images loaded (might be less than requested).
     */
    public int loadImages(Set emails, final int size) {
        // Blocks on disk reads, which is why the SWT thread is rejected.
        DisplayManager.checkNotSwtThread();

        // Determine which emails to look at:
        Set set = CollectionUtils.transformInto(
            emails,
            (Function<String, String>) email -> normalizeEmail(email),
            new HashSet(emails.size())
        );
        // Any email that already has an entry, even a placeholder of another size, is skipped.
        synchronized (this) {
            set.removeAll(imagesByEmail.keySet());
        }
        if (set.isEmpty()) {
            return 0;
        }

        // Fetch all image data:
        int count = 0;
        // Only emails that hash and have a matching file on disk are counted; for example, 3 new
        // emails with one uncached address return 2.
        final Map map = new HashMap(set.size());
        for (Object email: set) {
            String hash = emailHash((String) email);
            if (hash == null) {
                continue;
            }
            // With addIntoCache false, this reads only existing cache files and never downloads.
            ImageData imageData = fetchImageData((String) email, hash, size, false);
            if (imageData == null) {
                continue;
            }
            String profileLink = formatUrl(hash, profileUrl, size);
            map.put(email, new NullablePair(imageData, profileLink));
            count++;
        }

        // Create all the images on the UI thread:
        DisplayManager.syncExec(
            () -> {
                synchronized (this) {
                    for (Object email: map.entrySet()) {
                        String key = (String) ((Map.Entry) email).getKey();
                        NullablePair pair = (NullablePair) ((Map.Entry) email).getValue();
                        Image image = new Image(display, (ImageData) pair.first);
                        DisplayManager.getDispatcher().trackDisposable(image);
                        Map imagesFor = getImagesFor(key);
                        // An entry already present for this size, including a placeholder, is
                        // kept.
                        if (imagesFor.containsKey(size)) {
                            continue;
                        }
                        AvatarLoadResult result = new AvatarLoadResult(
                            image,
                            (String) pair.second
                        );
                        java.lang.Object previous = imagesFor.put(size, result);
                        if (previous != null) {
                            disposableImages.add(((AvatarLoadResult) previous).image);
                        }
                    }
                }
            }
        );
        return count;
    }

    @NotNull
    private Map getImagesFor(@NotNull String email) {
        // The inner size map is created on first access, so callers never get null, and a lookup
        // adds the email as a key.
        return (Map)imagesByEmail.computeIfAbsent(email, (Function)(k) -> {
            return new HashMap();
        });
    }

    /**
     * Returns immediately with the cached result, or builds and stores a placeholder on a miss.
     * While the result has no fingerprint and the email is non-empty, the pair is queued so the
     * fetch loop can replace it.
     */
    final AvatarLoadResult fetchImage(@NotNull String initials, @NotNull String email, int size) {
        DisplayManager.checkSwtThread();
        String normalized = normalizeEmail(email);
        Map byEmail = getImagesFor(normalized);
        var result = (AvatarLoadResult) byEmail.get(size);
        if (result == null) {
            emailByHash.putIfAbsent(normalized, initials);
            Image image = createPlaceholder(initials, normalized, size);
            result = new AvatarLoadResult(image, (String) null);
            byEmail.put(size, result);
        }
        if (result.fingerprint == null && normalized.length() > 0) {
            synchronized (this) {
                boolean alreadyInQueue = false;
                // A linear scan keeps each email and size pair in the queue at most once, and
                // notifyAll wakes the loop only when an entry is added.
                for (java.lang.Object current: requestQueue) {
                    if (((Integer) ((Pair) current).second) == size
                    && ((Pair) current).first.equals(normalized)) {
                        alreadyInQueue = true;
                        break;
                    }
                }
                if (!alreadyInQueue) {
                    requestQueue.add(new Pair(normalized, size));
                    notifyAll();
                }
            }
        }
        return result;
    }

    @NotNull
    final String normalizeEmail(@NotNull String email) {
        // Locale.US keeps the key independent of the default locale; no trimming is done.
        String lowerCase = email.toLowerCase(Locale.US);
        return lowerCase;
    }

    final void runFetchLoop() {
        try {
            while (true) {
                Pair first;
                synchronized (this) {
                    while (true) {
                        // A pending clear wins over queued requests: the queue is dropped and
                        // first stays null, which selects clearCacheDir below.
                        if (clearRequested) {
                            requestQueue.clear();
                            clearRequested = false;
                            first = null;
                            break;
                        } else {
                            first = (Pair) requestQueue.poll();
                            if (first != null) {
                                break;
                            }
                            // Releases the monitor until fetchImage or requestClear calls
                            // notifyAll.
                            wait();
                        }
                    }
                }

                if (first == null) {
                    clearCacheDir();
                } else {
                    String email = (String) first.first;
                    int size = (Integer) first.second;
                    String hash = emailHash(email);
                    String profileLink;
                    ImageData imageData;
                    if (hash != null) {
                        imageData = fetchImageData(email, hash, size, enabled);
                        profileLink = formatUrl(hash, profileUrl, size);
                    } else {
                        imageData = null;
                        profileLink = null;
                    }

                    DisplayManager.syncExec(
                        () -> {
                            boolean empty;
                            synchronized (this) {
                                AvatarLoadResult previousEntry;
                                Map byEmail;
                                // A fetched image replaces the entry for this size, and the old
                                // image, often the placeholder, waits in disposableImages. When
                                // there is no image but there is a link, the existing entry keeps
                                // its image and gains the profile link.
                                if (imageData != null) {
                                    Image image = new Image(display, imageData);
                                    DisplayManager.getDispatcher().trackDisposable(image);
                                    AvatarLoadResult result = new AvatarLoadResult(image, profileLink);
                                    previousEntry = (AvatarLoadResult) getImagesFor(email).put(size, result);
                                    if (previousEntry != null) {
                                        disposableImages.add(previousEntry.image);
                                    }
                                } else if (profileLink != null) {
                                    byEmail = getImagesFor(email);
                                    previousEntry = (AvatarLoadResult) byEmail.get(size);
                                    if (previousEntry != null) {
                                        byEmail.put(size, new AvatarLoadResult(previousEntry.image, profileLink));
                                    }
                                }

                                // Checked under the lock, so the flush happens only after the last
                                // queued request has been applied.
                                empty = requestQueue.isEmpty();
                            }

                            if (empty) {
                                notifyAndDispose();
                            }
                        }
                    );
                }
            }
        } catch (InterruptedException e) {
            log.error("interrupted", e);
        }
    }

    /**
     * Runs on the SWT thread. The callback list is copied, so a callback whose control is disposed
     * can remove itself safely during the loop. Images are disposed only after every callback has
     * run.
     */
    private void notifyAndDispose() {
        Runnable runnable;
        List imagesForDisposal = new ArrayList(disposableImages);
        disposableImages.clear();

        for (Iterator iterator = new ArrayList(flushCallbacks).iterator(); iterator.hasNext(); runnable.run()) {
            runnable = (Runnable)iterator.next();
        }

        Image img;
        for (Iterator iterator2 = imagesForDisposal.iterator(); iterator2.hasNext(); img.dispose()) {
            img = (Image)iterator2.next();
        }
    }

    @NotNull
    private Image createPlaceholder(String initials, String hashedEmail, int size) {
        // Alpha belongs to ImageData, so a transparent image is made by zeroing the data's alpha
        // and building a new image from it.
        if (initials.isEmpty() && hashedEmail.isEmpty()) {
            Image tempImage = new Image(this.display, size, size);
            ImageData imageData = tempImage.getImageData();
            imageData.alpha = 0;
            tempImage.dispose();
            tempImage = new Image(this.display, imageData);
            DisplayManager.getDispatcher().trackDisposable(tempImage);
            return tempImage;
        } else {
            String label = initials.toUpperCase(Locale.ROOT);
            // The colour follows the email's hashCode, so an address always gets the same hue;
            // hashCode -725 gives -725 % 360 = -5, and abs gives 5. Saturation and brightness stay
            // fixed.
            int hue = Math.abs(hashedEmail.hashCode() % 360);
            Color color = new Color(new RGB((float)hue, 0.5F, 0.7F));
            Image image = new Image(this.display, size, size);
            GC gc = new GC(image);
            Font fontToDispose = null;

            try {
                // The text must fit within the smaller of size minus two scaled pixels and 95% of
                // size; size 32 at scale 2 gives min(28, 30) = 28.
                int extent = Math.min(size - this.dpiScale * 2, Math.round((float)size * 0.95F));
                fontToDispose = fitFont(label, extent, gc);
                gc.setBackground(color);
                gc.fillRectangle(0, 0, size, size);
                gc.setForeground(this.display.getSystemColor(1));
                Point textSize = gc.stringExtent(label);
                // Centres the label by splitting the spare width and height evenly.
                int textX = (size - textSize.x) / 2;
                int textY = (size - textSize.y) / 2;
                gc.drawString(label, textX, textY, true);
            } finally {
                gc.dispose();
                if (fontToDispose != null) {
                    fontToDispose.dispose();
                }
            }

            DisplayManager.getDispatcher().trackDisposable(image);
            return image;
        }
    }

    /**
     * Starts at the system font height and grows one point at a time while the larger of the
     * text's width and height stays below extent. Once it overshoots, the height shrinks until the
     * text fits and never grows again; shrinking stops at 0. Each superseded font is disposed, and
     * the returned font is left set on gc for the caller to dispose.
     */
    private Font fitFont(String label, int extent, GC gc) {
        FontData systemFontData = DisplayManager.getDispatcher().getSystemFont().getFontData()[0];
        int fontHeight = systemFontData.getHeight();
        boolean didShrink = false;
        Font font = null;
        boolean needResize = true;

        while(true) {
            while(needResize) {
                needResize = false;
                if (font != null) {
                    font.dispose();
                }

                FontData fdata = new FontData(systemFontData.getName(), fontHeight, systemFontData.getStyle());
                font = new Font(gc.getDevice(), fdata);
                gc.setFont(font);
                Point textSize = gc.stringExtent(label);
                int textExtent = Math.max(textSize.x, textSize.y);
                if (textExtent < extent) {
                    if (!didShrink) {
                        ++fontHeight;
                        needResize = true;
                    }
                } else if (textExtent > extent && fontHeight > 0) {
                    --fontHeight;
                    didShrink = true;
                    needResize = true;
                }
            }

            return font;
        }
    }

    /**
     * After deleting the files, runs on the SWT thread to move every held image to
     * disposableImages, empty imagesByEmail and flush, so later fetchImage calls build new
     * placeholders and queue again.
     */
    private void clearCacheDir() {
        for (Object item : FileUtils2.listFilesQuietly(cacheDir)) {
            Path file = (Path) item;
            String name = file.getFileName().toString();
            // Cache files named by email address are kept.
            if (name.contains("@")) {
                log.info("Skipping cache file " + file);
                continue;
            }

            try {
                Files.deleteIfExists(file);
                log.info("Deleted cached file " + file);
            } catch (IOException e) {
                log.warn("Failed to delete cached file " + file, e);
            }
        }

        DisplayManager.syncExec(
            () -> {
                Iterator iterator = imagesByEmail.values().iterator();

                while(iterator.hasNext()) {
                    Map imageMap = (Map)iterator.next();
                    Iterator iterator2 = imageMap.values().iterator();

                    while(iterator2.hasNext()) {
                        AvatarLoadResult imageRef = (AvatarLoadResult)iterator2.next();
                        disposableImages.add(imageRef.image);
                    }
                }

                imagesByEmail.clear();
                notifyAndDispose();
            }
        );
    }

    @Nullable
    private ImageData fetchImageData(String email, String hash, int size, boolean addIntoCache) {
        boolean isGitHubLocalPart = email.endsWith("@users.noreply.github.com");
        Path path;
        String link;
        String suffix;
        if (isGitHubLocalPart && gravatarUrl.equals("https://www.gravatar.com/avatar/{0}.jpg?s={1}&d=404")) {
            String localPart = email.substring(0, email.length() - "@users.noreply.github.com".length());
            Matcher matcher = Pattern.compile("(\\d+\\+)?([a-zA-Z0-9\\-_]+)").matcher(localPart);
            if (!matcher.find()) {
                return null;
            }

            link = "https://github.com/" + matcher.group(2) + ".png?size=" + size;
            suffix = ".png";
        } else {
            link = formatUrl(hash, gravatarUrl, size);
            if (link == null) {
                return null;
            }

            suffix = ".jpg";
        }

        String filenameSuffix = " " + size + suffix;

        try {
            // The email-named file is tried first; resolveInCacheDir returns null for names
            // outside the directory, and an invalid path only logs.
            Path file = resolveInCacheDir(email + filenameSuffix);
            ImageData image = file != null ? readImageFile(file, size) : null;
            if (image != null) {
                return image;
            }
        } catch (InvalidPathException e) {
            log.warn("Could not read image from file for email " + StringEscapes.quote(email, true));
        }

        // The hash-named file comes next, and only when both are missing and addIntoCache is true
        // does the code download.
        path = cacheDir.resolve(hash + filenameSuffix);
        ImageData image = readImageFile(path, size);
        if (image != null) {
            return image;
        } else if (!addIntoCache) {
            log.debug(() -> {
                return "gravatar cache disabled.";
            });
            return null;
        } else {
            // With this option set, the download is saved under the email name instead of the
            // hash.
            if (fileNameByEmail.getValueSynchronized()) {
                Path emailPath = resolveInCacheDir(email + filenameSuffix);
                if (emailPath != null) {
                    path = emailPath;
                }
            }

            try {
                Files.createDirectories(cacheDir);
            } catch (IOException e) {
                log.warn("Failed to create cache directory " + cacheDir, e);
                // Without a directory, the image is still read but not written.
                path = null;
            }

            try {
                URI imageUri = URI.create(link);
                URL imageUrl = imageUri.toURL();
                InputStream in = FileUtils2.openInputStream(httpClient.openConnection(imageUrl, new Connection(10000, 10000)));
                // cachingStream writes the bytes to path while they are read, and readImage
                // rejects a wrong size.
                try (InputStream stream = cachingStream(path, FileUtils2.buffered(in))) {
                    return readImage(stream, size);
                }
            } catch (Exception e) {
                if (e instanceof FileNotFoundException) {
                    log.debug("image not found " + link);
                } else {
                    log.error("could not read " + link, e);
                }

                // A failed download or size mismatch deletes the partly written file, so it is not
                // read as a valid image later.
                if (path != null) {
                    PathUtils.deleteFile(path);
                }

                return null;
            }
        }
    }

    @Nullable
    private Path resolveInCacheDir(String name) {
        // Comparing normalized absolute paths rejects names such as "../x" or ones that resolve to
        // the directory itself.
        Path base = cacheDir.toAbsolutePath().normalize();
        Path file = base.resolve(name).normalize();
        if (!file.startsWith(base) || file.equals(base)) {
            return null;
        }
        return cacheDir.resolve(name);
    }

    @Nullable
    private ImageData readImageFile(Path path, int size) {
        // A file that fails to decode or has the wrong size is logged and deleted, so a later
        // request downloads it again.
        if (!Files.isRegularFile(path)) {
            return null;
        } else {
            try {
                InputStream imageStream = Files.newInputStream(path);

                ImageData data;
                try {
                    data = readImage(imageStream, size);
                } finally {
                    imageStream.close();
                }

                return data;
            } catch (Exception e) {
                log.error("Failed to load " + path, e);
                PathUtils.deleteFile(path);
                return null;
            }
        }
    }

    @NotNull
    private ImageData readImage(InputStream stream, int size) throws IOException {
            // The image must be exactly size by size; asking for 64 and getting 80x80 throws
            // IOException.
            ImageData data = new ImageData(stream);
            if (data.height == size && data.width == size) {
                return data;
            } else {
                throw new IOException("Image has invalid size: " + data.width + "x" + data.height + " (expected: " + size + "x" + size + ")");
            }
    }

    private InputStream cachingStream(@Nullable Path cacheFile, InputStream in) throws IOException {
        // With a null cacheFile the stream is returned unchanged, so nothing is cached.
        if (cacheFile != null) {
            Path cacheDir = cacheFile.getParent();
            Files.createDirectories(cacheDir);
            OutputStream cache = Files.newOutputStream(cacheFile);
            return new TeeInputStream(in, cache);
        } else {
            return in;
        }
    }

    @Nullable
    private String formatUrl(String hash, String urlPattern, int size) {
        try {
            // The size is passed as a String so MessageFormat adds no grouping, for example "1000"
            // instead of "1,000".
            return MessageFormat.format(urlPattern, hash, String.valueOf(size));
        } catch (IllegalArgumentException e) {
            log.error("error formatting " + urlPattern, e);
            return null;
        }
    }

    @Nullable
    private static String emailHash(String email) {
        // Gives the MD5 of the address as 32 lower-case hex digits, or null when MD5 or the
        // charset is unavailable.
        byte[] emailMd5 = md5Digest(email);
        if (emailMd5 == null) {
            return null;
        } else {
            return toHex(emailMd5);
        }
    }

    private static String toHex(byte[] arr) {
        StringBuilder buf = new StringBuilder();
        for (byte b : arr) {
            // High nibble, then low; the mask in appendHexDigit drops the sign bits the shift
            // keeps, so byte 0xA5 gives "a" then "5".
            appendHexDigit(b >> 4, buf);
            appendHexDigit(b, buf);
        }

        return buf.toString();
    }

    private static void appendHexDigit(int index, StringBuilder buf) {
        buf.append("0123456789abcdef".charAt(index & 15));
    }

    @Nullable
    private static byte[] md5Digest(String email) {
        try {
            return MessageDigest.getInstance("MD5").digest(email.getBytes("CP1252"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    @NotNull
    static String getInitials(@Nullable String firstName, @NotNull String email) {
        String initials;
        if (firstName != null) {
            initials = StringUtils.initials(firstName);
            if (initials.length() > 1) {
                initials = initials.substring(0, 2);
            }
        } else if (email.length() > 1) {
            initials = email.substring(0, 2);
        } else {
            initials = "?";
        }

        return initials;
    }

}
