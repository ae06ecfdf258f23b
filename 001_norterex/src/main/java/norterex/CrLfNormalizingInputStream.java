/*
 * Reads the source through an internal buffer and rewrites each CR LF pair as a single LF, so
 * output can be shorter than input; e.g. a CR LF b CR c comes out as a LF b CR c.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

// Converts CR LF to LF; a lone CR is passed through unchanged.
public class CrLfNormalizingInputStream extends InputStream {
    private final byte[] singleByte = new byte[1];
    private final byte[] buffer = new byte[8096];
    
    private final InputStream source;
    
    private int bufferLimit;
    private int bufferPos;

    public CrLfNormalizingInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        // Masking keeps byte 0xFF from being returned as the -1 end marker.
        return read(this.singleByte, 0, 1)==1 ? this.singleByte[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {
        if(length==0) {
            return 0;
        }
        
        // fillBuffer stores the source's -1 here once it is exhausted, so later calls report end
        // of stream without reading the source again.
        if(this.bufferLimit==-1) {
            return -1;
        }
        
        final int start = offset;
        final int end = offset + length;
        
        while (offset<end && (this.bufferPos != this.bufferLimit || fillBuffer())) {
            final byte b = this.buffer[this.bufferPos++];

            if(b != '\r') {
                bytes[offset++] = b;
                // iterate to next character
                continue;
            }

            // CR at the end of the input is kept
            if(this.bufferPos == this.bufferLimit && !fillBuffer()) {
                bytes[offset++] = '\r';
                break;
            }

            // If the CR was the last buffered byte, fillBuffer above has reset bufferPos to 0, so
            // a CR LF pair split across two source reads is still joined.
            if(this.buffer[this.bufferPos]=='\n') {
                bytes[offset++] = '\n';
                this.bufferPos++;
                continue;
            }

            bytes[offset++] = '\r';
        }
        
        // With length above zero, nothing copied means the source is exhausted.
        return start==offset ? -1 : offset - start;
    }

    @Override
    public void close() throws IOException {
        this.source.close();
    }

    private boolean fillBuffer() throws IOException {
        this.bufferLimit = this.source.read(this.buffer, 0, this.buffer.length);
        if(this.bufferLimit<1) {
            return false;
        }
        
        this.bufferPos = 0;
        return true;
    }
}
