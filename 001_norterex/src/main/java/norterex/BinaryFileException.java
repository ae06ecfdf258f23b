/*
 * IOException raised for a file judged binary, keeping the path and the BinaryDetection so callers
 * can show the exact cause.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

public final class BinaryFileException extends IOException {
    private final Path file;
    private final BinaryDetection detection;

    protected BinaryFileException(Path file, BinaryDetection detection) {
        super(file + " seems to be a binary file.");
        this.file = file;
        this.detection = detection;
    }

    public BinaryDetection getDetection() {
        return this.detection;
    }
}
