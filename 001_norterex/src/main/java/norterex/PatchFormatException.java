/*
 * IOException for a malformed patch that records the reader's current line number when it is
 * created.
 */
package norterex;

import java.io.IOException;

/**
 * Parse error while reading a patch.
 */
public final class PatchFormatException extends IOException {

    private final int lineNumber;

    public PatchFormatException(String message, PushbackLineReader reader) {
        super(message);
        this.lineNumber = reader.getLineNumber();
    }
}
