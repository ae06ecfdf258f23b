/*
 * Turns each write of filter protocol traffic into one info line on the filter-process logger,
 * tagged with the direction prefix given to the constructor. Printable bytes appear as characters;
 * the others are escaped as a backslash and their unsigned decimal value, so LF shows as "\10" and
 * the UTF-8 byte 0xC3 as "\195".
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes filter protocol traffic to the log.
 */
class LogOutputStream extends OutputStream
{
    private final String prefix;

    public LogOutputStream( String prefix )
    {
        this.prefix = prefix;
    }
    @Override
    public void write( int i )
    {
        FilterProcess.log.info( prefix + ": '" + escape( new byte[] {(byte) i}, 0, 1 ) + '\'' );
    }

    @Override
    public void write( @NotNull byte[] b, int off, int len )
    {
        FilterProcess.log.info( prefix + ": '" + escape( b, off, len ) + '\'' );
    }

    private static String escape( @Nullable byte[] buf, int off, int len )
    {
        if ( buf == null )
        {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for ( int i = 0; i < len; i++ )
        {
            byte c = buf[off + i];
            // Bytes are signed, so this test also catches every byte of 0x80 or above, which the
            // next line turns back into its unsigned value.
            if ( c < 0x20 )
            {
                builder.append( '\\' );
                builder.append( c < 0 ? 256 + c : c );
            }
            else
            {
                builder.append( (char) c );
            }
        }
        return builder.toString();
    }
}
