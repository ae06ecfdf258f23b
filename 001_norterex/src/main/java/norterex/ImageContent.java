/*
 * Decodes an image from a stream with SWT while computing an MD5 digest of the bytes read, and
 * keeps the decoded data together with that digest. Equality and hash code use only the digest, so
 * contents decoded from the same bytes compare equal. fromStream returns null for unsupported
 * formats, for other SWT decode errors, and for SVG data while the property is on. toImage builds
 * a new SWT Image on each call, and the caller must dispose it.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.jetbrains.annotations.Nullable;

public final class ImageContent {
    private static final BooleanProperty svgOption = new ShowSvgAsTextProperty();

    private static final Logger2 log2 = Log.getLogger("sc.imagedata");

    private final ImageData imageData;

    /**
     * MD5 of the bytes the decoder read; the only field equality and hashing look at.
     */
    private final byte[] digest;

    @Nullable
    public static ImageContent fromStream(InputStream in) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            DigestInputStream din = new DigestInputStream(in, digest);
            ImageData data = new ImageData(din);
            // 8: SVG image type
            if (svgOption.getValueSynchronized() && data.type == 8) {
                // Image data is supported, but we explicitly don't allow it.
                return null;
            }

            // The digest is taken after decoding, so it covers the bytes ImageData pulled through
            // the stream.
            byte[] d = digest.digest();
            return new ImageContent(data, d);
        } catch (NoSuchAlgorithmException e) {
            throw new BugException(e);
        } catch (SWTException e) {
            // 42: unsupported image format
            if (e.code != 42) {
                // Only unexpected decode errors are logged, at debug level; every SWT decode
                // failure still ends in null.
                log2.debug(e.getMessage());
            }

            return null;
        }
    }

    private ImageContent(ImageData imageData, byte[] digest) {
        this.imageData = imageData;
        this.digest = digest;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageContent that = (ImageContent) o;
        return Arrays.equals(digest, that.digest);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(digest);
    }

    public Image toImage(Device device) {
        return new Image(device, imageData);
    }
}
