/*
 * Holds the reason a scan judged text binary, either an invalid character or an over-long line, at
 * a zero-based line and column, and renders it as a message; the no-argument form marks no
 * detection with -1 positions and an empty message.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class BinaryDetection {
    private final int line;
    private final int column;
    private final Character invalidChar;

    public BinaryDetection() {
        this.line = -1;
        this.column = -1;
        this.invalidChar = null;
    }

    protected BinaryDetection(LineEndingDetector reader, @Nullable Character invalidChar) {
        // The position is taken from the reader at the moment of detection.
        this(reader.getLineCount(), reader.getColumn(), invalidChar);
    }

    private BinaryDetection(int line, int column, @Nullable Character invalidChar) {
        Assertions.assertTrue(line >= 0);
        Assertions.assertTrue(column >= 0);
        this.line = line;
        this.column = column;
        this.invalidChar = invalidChar;
    }

    @Override
    public String toString() {
        if (this.line >= 0 && this.column >= 0) {
            StringBuilder builder = new StringBuilder();
            if (this.invalidChar != null) {
                char c = this.invalidChar;
                builder.append("invalid character 0x");
                // Characters up to 255 print as two hex digits, larger ones as four.
                StringUtils.appendHex(c, c > 255 ? 4 : 2, builder);
                builder.append(" in line ");
                builder.append(this.line + 1);
                builder.append(", at position ");
                builder.append(this.column + 1);
            } else {
                builder.append("line ");
                builder.append(this.line + 1);
                builder.append(" contains more than ");
                builder.append(this.column);
                builder.append(" characters");
            }

            return builder.toString();
        } else {
            return "";
        }
    }

    public boolean hasInvalidChar() {
        return this.invalidChar != null;
    }
}
