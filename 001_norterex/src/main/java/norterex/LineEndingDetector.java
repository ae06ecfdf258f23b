/*
 * Passes the wrapped reader's characters through unchanged while feeding each one into a small
 * state machine that records which kinds of line break occur. Both read methods send every
 * character they return through processChar, which dispatches on the current state. A CR waits in
 * RECEIVED_CR until the next symbol shows whether it was part of CRLF. getLineEnding feeds a final
 * EOF, after which any further character read throws BugException.
 */
package norterex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.jetbrains.annotations.NotNull;

public final class LineEndingDetector extends FilterReader {
    private DetectorState state = DetectorState.MAIN;
    /**
     * A lone CR sets sawCr only once the following symbol shows it was not followed directly by
     * LF.
     */
    private boolean sawLf;
    private boolean sawCr;
    private boolean sawCrlf;
    /**
     * Counts confirmed breaks, so a trailing CR is counted only when the next character or end of
     * input arrives.
     */
    private int lineCount;
    /**
     * Counts the characters since the last confirmed break; CR and LF are not counted.
     */
    private int column;

    

    public LineEndingDetector(@NotNull Reader r) {
        super(r);
    }

    @Override
    public int read() throws IOException {
        final int ch = super.read();

        if (ch != -1) {
            processChar((char) ch);
        }

        return ch;
    }

    @Override
    public int read(char cbuf[], int off, int len) throws IOException {
        final int result = super.read(cbuf, off, len);

        // At end of input the result is -1 and the loop runs zero times; otherwise only the chars
        // actually filled, starting at off, are examined.
        int index = off;
        for (int i = 0; i < result; ++i, ++index) {
            processChar(cbuf[index]);
        }

        return result;
    }

    /**
     * The first call runs finish, so a pending CR is resolved. Input mixing kinds, such as
     * "a\r\nb\n", gives MIXED, and input with no breaks gives UNKNOWN.
     */
    public @NotNull LineEndingType getLineEnding() {
        if (!isFinished()) {
            finish();
        }

        if (sawCrlf && !sawLf && !sawCr) {
            return LineEndingType.WINDOWS;
        }

        else if (sawLf && !sawCrlf && !sawCr) {
            return LineEndingType.UNIX;
        }

        else if (sawCr && !sawLf && !sawCrlf) {
            return LineEndingType.MAC;
        }

        else if (!sawCrlf && !sawLf && !sawCr) {
            return LineEndingType.UNKNOWN;
        }

        return LineEndingType.MIXED;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getColumn() {
        return column;
    }

    private void processChar(char ch) {
        switch (ch) {
            case '\r':
                processSymbol(DetectorSymbol.CR);
                break;

            case '\n':
                processSymbol(DetectorSymbol.LF);
                break;

            default:
                processSymbol(DetectorSymbol.SYMBOL);
                // Column is incremented after processSymbol, so a character that resolves a
                // pending CR starts the new line. For "a\rb", 'b' resets column to 0 in newLine
                // and then raises it to 1.
                column++;
                break;
        }
    }

    private void finish() {
        processSymbol(DetectorSymbol.EOF);

        Assertions.assertTrue(isFinished());
    }

    private boolean isFinished() {
        return state == DetectorState.FINISHED;
    }

    private void processSymbol(DetectorSymbol symbol) {
        switch (state) {
            case FINISHED:
                throw new BugException("Line-ending detection is already finished, can't process new symbols");

            case MAIN:
                handleMain(symbol);
                break;

            case RECEIVED_CR:
                handleReceivedCr(symbol);
                break;
        }
    }

    private void handleMain(DetectorSymbol symbol) {
        switch (symbol) {
            case CR:
                state = DetectorState.RECEIVED_CR;
                break;

            case LF:
                sawLf = true;
                newLine();
                break;

            case EOF:
                state = DetectorState.FINISHED;
                break;

            case SYMBOL:
              // skip
              break;

            default:
                break;
        }
    }

    private void handleReceivedCr(DetectorSymbol symbol) {
        switch (symbol) {
            case SYMBOL:
                sawCr = true;
                newLine();
                state = DetectorState.MAIN;
                break;

            // A second CR confirms the first as a lone CR and stays in this state for the new one,
            // so "\r\r\n" counts one CR and one CRLF.
            case CR:
                sawCr = true;
                newLine();
                break;

            case LF:
                sawCrlf = true;
                newLine();
                state = DetectorState.MAIN;
                break;

            case EOF:
                sawCr = true;
                newLine();
                state = DetectorState.FINISHED;
                break;

            default:
                break;
        }
    }

    private void newLine() {
        ++lineCount;
        column = 0;
    }

    /**
     * Reads the whole string through the detector; an IOException from the StringReader is
     * rethrown as BugException.
     */
    public static @NotNull LineEndingType detect(@NotNull String content) {
        final LineEndingDetector detector = new LineEndingDetector(new StringReader(content));

        try {
            while (detector.read() != -1) {
                // do nothing
            }
        } catch (IOException e) {
            throw new BugException(e);
        }

        return detector.getLineEnding();
    }
}
