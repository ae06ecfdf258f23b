/*
 * Loads a file into a FileDocument and returns a task that opens it in a repository dialog.
 * createReadTask reads immediately, so an I/O failure surfaces as a GitException naming the
 * absolute path; run just calls it with no compare mode and no temp-file listener.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task that reads a file into a document.
 */
public final class FileLoadTask implements ConfigTask
{
    private final Path path;
    private final EditorContext callback;
    private final Runnable onDone;

    public static EdtTask createReadTask( Path path, @Nullable Language compareMode, EditorContext callbackCtx,
        @Nullable IoConsumer tempFileListener, Runnable onDone )
        throws GitException
    {
        Pair<FileDocument, List<String>> branchPair;
        try
        {
            // The callback given to open marks the reported path changed, flushes the working-copy
            // state and then runs onDone, in that order.
            branchPair = FileDocument.open( path, p ->
            {
                WorkingCopyUtils.markChanged( (Path) p, ChangeType.EMPTY );
                WorkingCopyUtils.flush();

                onDone.run();
            } );
        }
        catch( IOException ex )
        {
            throw new GitException( "Failed to read file " + PathUtils.getAbsolutePath( path ) + ".", ex );
        }

        FileDocument document = branchPair.first;
        if( tempFileListener != null )
            document.setTempFileListener( tempFileListener );

        // The second element returned by open is passed to the dialog unchanged.
        List<String> deps = branchPair.second;

        return handler -> RepositoryDialog.show( document, deps, compareMode, callbackCtx );
    }

    public FileLoadTask( Path path, EditorContext callback, Runnable onDone )
    {
        this.path = path;
        this.callback = callback;
        this.onDone = onDone;
    }

    @Override
    public EdtTask run( @NotNull RepositoryClientFactory clientEnvFactory, @NotNull ProgressSink progressMonitor,
        @NotNull Flag monitor, @NotNull ShellScope conflictHandler ) throws GitException
    {
        return createReadTask( path, null, callback, null, onDone );
    }
}
