/*
 * Starts an external filter command as a child process and speaks Git's long-running filter
 * protocol with it over the child's stdin and stdout. start runs the handshake (greeting, version,
 * capability query) and returns the instance only if the filter offers 'clean'. Sessions from
 * createSession then drive the package-private write, read and status methods. Every message is
 * framed as pkt-lines: a four-hex-digit length that counts its own four bytes, then the payload,
 * with "0000" as the flush packet that ends a message. The length buffer and copy buffer are
 * fields reused by every packet read and stream copy.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Communicates with a long-running Git filter process (protocol version 2).
 */
class FilterProcess
{
    /**
     * Package-visible so that LogOutputStream writes its protocol trace to this same logger.
     */
    static final Logger2 log = Log.getLogger( "norterex.status.filterProcess" );

    /**
     * Read once in each constructor, so a change takes effect only for filter processes started
     * afterwards.
     */
    private static final BooleanProperty protocolLogging = new ProtocolLoggingProp();

    /**
     * Maximum payload size of a single packet.
     */
    private static final int BUFFER_SIZE = 65516;

    /**
     * Set to null by stop, after which a further stop call returns at once.
     */
    @Nullable
    Process process;
    private final InputStream input;
    private final OutputStream output;
    /**
     * Receives the four ASCII hex digits of each incoming packet header.
     */
    private final byte[] lineLengthBuf = new byte[4];
    /**
     * Chunk buffer for copyStream; it is sized to the maximum payload, so each chunk fits in one
     * packet and passes writePacket's size assertion.
     */
    private final byte[] buffer = new byte[BUFFER_SIZE];
    final boolean needsStatus;
    @NotNull
    private final String filterName;

// -----------------------------------------------------
// Construction
// -----------------------------------------------------

    /**
     * @throws FilterException on I/O error while establishing communication with process.
     */
    public static FilterProcess start( Path workingDir, List<String> argv, @Nullable Path gitDir, boolean needsStatus, String filterName ) throws FilterException
    {
        Process process;
        try
        {
            ProcessBuilder builder = new ProcessBuilder();
            // A null result leaves the inherited PATH unchanged.
            String path = GitExecutable.buildPathEnv( gitDir );
            if ( path != null )
            {
                FileUtils2.prependToPath( path, builder );
            }

            builder.directory( workingDir.toFile() );
            CommandRunner.resolveCommand( argv.toArray( new String[0] ), builder );
            FileUtils2.logCommand( builder, log );
            process = builder.start();
        }
        catch ( IOException | AppException e )
        {
            // No process exists yet at this point, so there is nothing to destroy before
            // rethrowing.
            throw new FilterException( "Failed to invoke filter '" + filterName + '\'', e );
        }

        // The streams are wrapped before the handshake, so protocol logging also records the
        // handshake.
        FilterProcess filter = new FilterProcess( process, needsStatus, filterName );
        try
        {
            // Write initialization signal.
            filter.writeLine( "git-filter-client" );
            // The client sends its greeting and supported version and ends the message with a
            // flush; the server must answer with its greeting, the same version and a flush.
            filter.writeLine( "version=2" );
            filter.writeFlush();

            // Wait for response.
            try
            {
                // A filter that closes its output before sending even one header byte is reported
                // as unsupported, not as a generic protocol error.
                filter.expectLine( "git-filter-server" );
            }
            catch ( NoBytesReadException ex )
            {
                // Stream has been closed by the other side.
                throw new UnsupportedFilterException( filterName );
            }
            filter.expectLine( "version=2" );
            filter.expectFlush();

            // Query capabilities.
            filter.writeLine( "capability=clean" );
            // The filter answers with the subset of these it supports, ended by a flush.
            filter.writeLine( "capability=smudge" );
            filter.writeLine( "capability=delay" );
            filter.writeFlush();

            // readLine strips the trailing newline and returns null at the flush, so the loop
            // collects bare lines such as "capability=clean".
            Set<String> capabilities = new HashSet<>();
            String line = filter.readLine();
            while ( line != null )
            {
                capabilities.add( line );
                line = filter.readLine();
            }

            // Raise error when required capabilities are not supported by the filter.
            if ( !capabilities.contains( "capability=clean" ) )
            {
                // Only 'clean' is required; 'smudge' and 'delay' may be missing.
                throw new IOException( "Filter '" + argv.getFirst() + " does not support 'clean'" );
            }

            return filter;
        }
        catch ( IOException ex )
        {
            // Any IOException during the handshake kills the child before it is rewrapped with the
            // filter name.
            process.destroy();
            throw filter.wrapError( ex );
        }
    }

    private FilterProcess( @NotNull Process process, boolean needsStatus, @NotNull String filterName )
    {
        this.process = process;
        OutputStream rawOutput = process.getOutputStream();
        InputStream rawInput = process.getInputStream();
        boolean logProtocol = protocolLogging.getValueSynchronized();
        // The tee copies every byte to the log with a direction prefix; "IN " carries a trailing
        // space to match the width of "OUT".
        output = logProtocol ? new TeeOutputStream( rawOutput, new LogOutputStream( "OUT" ) ) : rawOutput;
        input = logProtocol ? new TeeInputStream( rawInput, new LogOutputStream( "IN " ) ) : rawInput;
        this.needsStatus = needsStatus;
        this.filterName = filterName;
    }

// -----------------------------------------------------
// Actions
// -----------------------------------------------------

    public SizedSource createSession( @NotNull FsPath file, @NotNull Path gitDir )
    {
        return new FilterSession( this, file, gitDir );
    }

    /**
     * Destroys the process and waits up to about one second for it to terminate.
     */
    public void stop()
    {
        if ( process == null )
        {
            return;
        }

        process.destroy();
        int retry = 0;
        // The loop polls every 10 ms and gives up once retry reaches 100, after 101 sleeps or
        // about one second; the field is cleared even if the process is still alive.
        while ( process.isAlive() )
        {
            ThreadUtils.sleepMillis( 10 );
            if ( retry >= 100 )
            {
                log.warn( "Process did not terminate after forcing to exit -- stop waiting." );
                break;
            }
            ++retry;
        }
        process = null;
    }

// -----------------------------------------------------
// Writing
// -----------------------------------------------------

    final void writeFlush() throws IOException
    {
        // The flush packet ends the message, and flushing the stream pushes it to the child;
        // writeLine and copyStream alone leave data buffered.
        writePacket( null, 0 );
        output.flush();
    }

    /**
     * Writes line '{@code content}\n'.
     */
    void writeLine( String content ) throws IOException
    {
        // The appended LF is stripped again by readLine on the receiving side.
        writeString( content + '\n' );
    }

    /**
     * Writes content as a UTF-8-encoded packet.
     */
    private void writeString( String content ) throws IOException
    {
        byte[] bytes = content.getBytes( StandardCharsets.UTF_8 );
        writePacket( bytes, bytes.length );
    }

    /**
     * Writes the content of the given stream as packets.
     */
    void copyStream( InputStream input ) throws IOException
    {
        // Reads until end of stream (-1) and skips zero-length reads, which would otherwise become
        // empty "0004" packets. It writes no flush, so the caller must end the content with
        // writeFlush.
        int len = input.read( buffer );
        while ( len >= 0 )
        {
            if ( len != 0 )
            {
                writePacket( buffer, len );
            }
            len = input.read( buffer );
        }
    }

    /**
     * Writes given data as a packet prefixed with its hex-encoded length. If data is {@code null},
     * a <em>flush</em> packet is written instead. Does not <em>flush</em> the output!
     */
    private void writePacket( @Nullable byte[] data, int len ) throws IOException
    {
        // Either a flush (null data, zero length) or a payload no longer than its array and no
        // larger than BUFFER_SIZE.
        Assertions.assertTrue( (data == null && len == 0) || (data != null && len <= data.length) );
        Assertions.assertTrue( len <= BUFFER_SIZE );

        // Prepare line-length as hex-encoded four-byte field.
        String lineLength = data != null ? Integer.toHexString( 4 + len ) : "0000";
        byte[] buf = StringUtils.padEndAt( lineLength, 4, 0, '0' ).getBytes( StandardCharsets.UTF_8 );
        output.write( buf );
        if ( data != null )
        {
            output.write( data, 0, len );
        }
    }

// -----------------------------------------------------
// Reading
// -----------------------------------------------------

    @Nullable
    private String readLine() throws IOException
    {
        byte[] result = readPacket();
        if ( result == null )
        {
            return null;
        }

        // Only one trailing LF is removed, so "a\n" gives "a" and an empty packet gives "".
        return new String(
            result,
            0,
            result.length > 0 && result[result.length - 1] == '\n' ? result.length - 1 : result.length,
            StandardCharsets.UTF_8
        );
    }

    /**
     * Reads bytes until the next <em>flush</em> packet appears in the input stream.
     *
     * @return Bytes read in memory.
     */
    @NotNull
    final byte[] readContent() throws IOException
    {
        // All packets up to the flush are collected in memory and returned as one array.
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buf = readPacket();
        while ( buf != null )
        {
            result.write( buf );
            buf = readPacket();
        }

        return result.toByteArray();
    }

    @Nullable
    private byte[] readPacket() throws IOException
    {
        // Read line-length.
        int byteLength = input.readNBytes( lineLengthBuf, 0, lineLengthBuf.length );
        if ( byteLength == 0 )
        {
            throw new NoBytesReadException();
        }
        // Fewer than 4 bytes means the stream ended inside the length field, which is a protocol
        // error.
        if ( byteLength != 4 )
        {
            throw new IOException( "protocol error: bad line length (expected 4 bytes, received " + byteLength + " bytes)" );
        }

        String rawLineLength = new String( lineLengthBuf, StandardCharsets.UTF_8 );
        int lineLength;
        try
        {
            // For example "0008" parses to 8, which is 4 payload bytes; a signed field such as
            // "-001" parses but is rejected below.
            lineLength = Integer.parseInt( rawLineLength, 16 );
        }
        catch ( NumberFormatException ex )
        {
            throw new IOException( "protocol error: bad line length '" + rawLineLength + '\'' );
        }

        // Zero-length packets are used as control signals and not regular data.
        if ( lineLength == 0 )
        {
            // Flush packet: callers loop until this null.
            return null;
        }
        // Values 1 to 3 cannot even hold the header itself.
        if ( lineLength < 4 )
        {
            throw new IOException( "protocol error: bad line length " + lineLength );
        }

        // Read line-data of the specified length.
        byte[] lineBuf = new byte[lineLength -= 4];
        // A short count means the stream ended in the middle of the payload.
        if ( input.readNBytes( lineBuf, 0, lineLength ) != lineLength )
        {
            throw new IOException( "protocol error: line could not be read completely" );
        }
        return lineBuf;
    }

// -----------------------------------------------------
// Parsing
// -----------------------------------------------------

    private void expectLine( @NotNull String expected ) throws IOException
    {
        // A flush where a line was expected arrives as null and fails with "Unexpected line
        // 'null'".
        String line = readLine();
        if ( !Objects.equals( line, expected ) )
        {
            throw new IOException( "Unexpected line '" + line + "', expected '" + expected + '\'' );
        }
    }

    /**
     * Reads current status packet's message.
     *
     * @param required Whether the filter must return 'status=success'.
     */
    void readStatus( boolean required ) throws IOException
    {
        // Reads key=value lines up to the flush and ignores lines that are not status lines. For
        // example "status=success" then flush passes, while "status=delayed" throws "unexpected
        // status 'delayed'".
        boolean success = false;
        String line = readLine();
        while ( line != null )
        {
            if ( Objects.equals( line, "status=success" ) )
            {
                success = true;
            }
            else if ( Objects.equals( line, "status=error" ) )
            {
                throw new IOException( "filter failed" );
            }
            else if ( Objects.equals( line, "status=abort" ) )
            {
                throw new IOException( "filter aborted" );
            }
            else if ( line.startsWith( "status=" ) )
            {
                // substring(7) drops the "status=" prefix.
                throw new IOException( "filter returned unexpected status '" + line.substring( 7 ) + '\'' );
            }
            line = readLine();
        }

        // Without a required status, a message with no status line is accepted.
        if ( !success && required )
        {
            throw new IOException( "filter returned with unspecified 'status'" );
        }
    }

    private void expectFlush() throws IOException
    {
        // Any data packet here, even an empty one, is a protocol violation.
        if ( readPacket() != null )
        {
            throw new IOException( "unexpected bytes, expected flush" );
        }
    }

// -----------------------------------------------------
// Errors
// -----------------------------------------------------

    final FilterException filterError( String hint )
    {
        // Used for failures that have a textual hint but no causing exception.
        return new FilterException( "Filter '" + filterName + "' failed: " + hint );
    }

    private FilterException wrapError( Throwable e )
    {
        // The cause's message is copied into the text, and the cause is kept as the chained
        // exception.
        return new FilterException( "Filter '" + filterName + "' failed: " + e.getMessage(), e );
    }
}
