/*
 * Judges input binary by reading it as characters and stopping at the first sign: a line reaching
 * the configured length limit, or a low control character within the scan limit. check opens a
 * path and throws BinaryFileException on a detection; detect reads a stream source and returns the
 * detection, or null.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DocumentFactory {
    private final int scanLimit;
    /**
     * When true, only code 0 counts as binary; otherwise any code below 9 does.
     */
    private final boolean nulOnly;
    private static final IntegerProperty binaryProperty = new MaxLineLengthSetting();

    public DocumentFactory(int maxScanned) {
        this(maxScanned, false);
    }

    public DocumentFactory(int maxScanned, boolean zeroOnly) {
        this.scanLimit = maxScanned;
        this.nulOnly = zeroOnly;
    }

    @Nullable
    public BinaryDetection detect(@NotNull ReaderFactory readerFactory, @Nullable InputStreamSource source) throws IOException {
        return source == null ? null : (BinaryDetection)source.consumeWith(stream -> this.scan(readerFactory, stream));
    }

    public void check(@Nullable Path path, @NotNull ReaderFactory readerFactory) throws IOException {
        if (path == null) {
            return;
        }

        BinaryDetection detection;
        try (InputStream stream = Files.newInputStream(path)) {
            detection = this.scan(readerFactory, stream);
        }

        if (detection != null) {
            throw new BinaryFileException(path, detection);
        }
    }

    @Nullable
    private BinaryDetection scan(@NotNull ReaderFactory readerFactory, @Nullable InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }

        // Read on every scan, so a changed setting applies to the next one.
        int maxColumn = binaryProperty.getValue();
        LineEndingDetector reader = new LineEndingDetector(readerFactory.createReader(stream));
        int column = 0;
        int index = 0;
        int c = reader.read();

        while (c >= 0) {
            if (c != '\n' && c != '\r') {
                ++column;
                // With a limit of 10000, the 10000th character without an intervening CR or LF
                // ends the scan.
                if (column >= maxColumn) {
                    return new BinaryDetection(reader, (Character)null);
                }
            } else {
                column = 0;
            }

            // Gives up without a result after 512 KiB of characters.
            if (index > 524288) {
                return null;
            }

            // Control codes are checked only at indices 0 through scanLimit, so with a scanLimit
            // of 100 a NUL at index 150 goes unreported; the length check runs first and keeps
            // going past that point.
            if (index <= this.scanLimit && this.isBinaryByte(c)) {
                return new BinaryDetection(reader, (char) c);
            }

            c = reader.read();
            ++index;
        }

        return null;
    }

    private boolean isBinaryByte(int c) {
        if (this.nulOnly) {
            return c == 0;
        } else {
            return c < 9;
        }
    }
}
