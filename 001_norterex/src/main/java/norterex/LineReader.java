/*
 * Wraps a Reader and splits its characters into lines, returned without their terminators, one
 * line per readLine call. LF always ends a line, and CR does too when crAsLineEnd is set; an LF
 * directly after such a CR is then skipped. Once the stream ends, every later readLine returns
 * null.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.Nullable;

public class LineReader extends Reader {

	private final Reader source;
	private final boolean nullIfEmptyAtEnd;
	private final boolean crAsLineEnd;
	private boolean eof;
	private char[] buffer;
	private int pendingChar;

	public LineReader(Reader source, boolean nullIfEmptyAtEnd, int bufferSize, boolean crAsLineEnd) {
		this.source = source;
		this.nullIfEmptyAtEnd = nullIfEmptyAtEnd;
		this.crAsLineEnd = crAsLineEnd;
		this.buffer = new char[bufferSize];
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		return this.source.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		this.source.close();
	}

	public @Nullable String readLine() throws IOException {
		if(this.eof) {
			return null;
		} else {
			int readIndex = 0;

			for(int nextChar = this.read(); nextChar != -1; nextChar = this.read()) {
				// pendingChar is cleared before the check, so only the character right after a CR
				// can be dropped; for a, CR, LF, b the calls return "a", then "b", then null.
				int prevChar = this.pendingChar;
				this.pendingChar = -1;
				if(nextChar == prevChar) {
					continue;
				}

				// Doubles the buffer when it is full and keeps what was read so far.
				if(readIndex == this.buffer.length) {
					char[] temp = new char[this.buffer.length * 2];
					System.arraycopy(this.buffer, 0, temp, 0, this.buffer.length);
					this.buffer = temp;
				}

				this.buffer[readIndex] = (char)nextChar;
				if(nextChar == 13 && this.crAsLineEnd) {
					this.pendingChar = 10;
					return new String(this.buffer, 0, readIndex);
				}

				if(nextChar == 10) {
					return new String(this.buffer, 0, readIndex);
				}

				++readIndex;
			}

			this.eof = true;
			// An empty final piece gives null when nullIfEmptyAtEnd is set and an empty string
			// otherwise.
			return readIndex == 0 && this.nullIfEmptyAtEnd ? null : new String(this.buffer, 0, readIndex);
		}
	}
}
