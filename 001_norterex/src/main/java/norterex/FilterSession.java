package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of one file after the 'clean' command of a long-running filter process. The filter
 * runs once, on first use; its output is kept for further reads.
 */
class FilterSession implements SizedSource
{
    @NotNull
    private final FilterProcess filter;
    @NotNull
    private final FsPath file;
    @NotNull
    private final Path root;
    @Nullable
    private byte[] content;

    FilterSession( @NotNull FilterProcess filter, @NotNull FsPath file, @NotNull Path root )
    {
        this.filter = filter;
        this.file = file;
        this.root = root;
    }

    @Override
    public long length() throws IOException, GitException
    {
        return getContent().length;
    }

    @Override
    public Object apply( @NotNull StreamReadCallback reader ) throws GitException
    {
        byte[] bytes;
        try
        {
            bytes = getContent();
        }
        catch ( IOException ex )
        {
            throw new GitException( ex );
        }
        return reader.consume( new ByteArrayInputStream( bytes ) );
    }

    @NotNull
    private synchronized byte[] getContent() throws IOException, GitException
    {
        if ( content == null )
        {
            content = runClean();
        }
        return content;
    }

    /**
     * Sends the command, the path name and the file's content; the filter answers with its status,
     * the cleaned content and a final status list, each ended by a flush packet.
     */
    @NotNull
    private byte[] runClean() throws IOException, GitException
    {
        // The process serves one request at a time.
        synchronized ( filter )
        {
            if ( filter.process == null )
            {
                throw filter.filterError( "process has been stopped" );
            }

            String path = file.toRelativeString();
            filter.writeLine( "command=clean" );
            filter.writeLine( "pathname=" + path );
            filter.writeFlush();
            try ( InputStream input = Files.newInputStream( root.resolve( path ) ) )
            {
                filter.copyStream( input );
            }
            filter.writeFlush();

            try
            {
                filter.readStatus( filter.needsStatus );
                byte[] result = filter.readContent();
                filter.readStatus( false );
                return result;
            }
            catch ( IOException ex )
            {
                throw filter.filterError( ex.getMessage() );
            }
        }
    }
}
