/*
 * Raised when the stream ends before any packet header byte arrives, which start reports as an
 * unsupported filter.
 */
package norterex;

import java.io.IOException;

class NoBytesReadException extends IOException
{
    public NoBytesReadException()
    {
        super( "protocol error: no bytes read" );
    }
}
