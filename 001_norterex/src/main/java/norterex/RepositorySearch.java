/*
 * Walks directory trees looking for repositories, as judged by ReviewStorage, and reports each one
 * through the subclass hook onRepositoryFound. search(listener) scans the user home and, on
 * Windows, each local drive root down to three levels below. search(start, label, flag) scans one
 * tree ten levels deep and shows progress on a label. Both run on the calling thread inside
 * runExclusively, which stops any running search, waits on the lock and clears the abort flag. The
 * aborted flag is shared with abort and read under this object's monitor throughout the walk.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public abstract class RepositorySearch
{
    private static final Logger2 LOG = Log.getLogger( "repository.search" );

    /**
     * Filled once by the constructor. Child paths are matched against it by equality, so an entry
     * excludes only the exact resolved child path.
     */
    private final Set excludedPaths;

    private final ReviewStorage detector;

    /**
     * Held for the whole of a search; isSearchLocked reports whether one is running.
     */
    private final ReentrantLock searchLock;

    /**
     * Guarded by this object's monitor. It is set by abort and cleared at the start and end of
     * runExclusively.
     */
    private boolean aborted;

    /**
     * Only ever incremented, so the count given to onFinished includes repositories recorded by
     * earlier searches on the same instance.
     */
    private int foundCount;

    /**
     * Called on the searching thread once for every recorded path, including each entry returned
     * by loadEntries.
     */
    protected abstract void onRepositoryFound( FoundRepository repository );

    protected RepositorySearch( @NotNull ReviewStorage detector )
    {
        excludedPaths = new HashSet();
        searchLock = new ReentrantLock();

        this.detector = detector;
        // In developer mode no paths are excluded at all.
        if ( DebugFlags.isDeveloper() )
        {
            return;
        }

        if ( Platform2.isWindows() )
        {
            // The recycle bin under each local drive root is excluded; for example, C:\ gives
            // C:\$Recycle.Bin.
            File[] files = File.listRoots();

            for ( File file : files )
            {
                Path path = file.toPath();

                if ( FileLocationUtils.isLocalPath( path ) )
                {
                    excludedPaths.add( path.resolve( "$Recycle.Bin" ) );
                }
            }

            String[] envVars = { "ALLUSERSPROFILE", "ProgramData", "ProgramFiles",
                                 "ProgramFiles(x86)", "SystemRoot", "TEMP", "TMP", "windir" };
            for ( String envVar : envVars )
            {
                // Unset variables give null from getenv, and those are skipped rather than added.
                Path path = PathUtils.toPathOrNull( System.getenv( envVar ) );

                if ( path != null )
                {
                    excludedPaths.add( path );
                }
            }
        }
        else if ( Platform2.isMacOs() )
        {
            // On macOS five folders under the home directory are excluded; other platforms get no
            // exclusions.
            excludedPaths.add( PathUtils.toPathFromParts(
                    SystemProperties.userHome, "Desktop" ) );
            excludedPaths.add( PathUtils.toPathFromParts(
                    SystemProperties.userHome, "Documents" ) );
            excludedPaths.add( PathUtils.toPathFromParts(
                    SystemProperties.userHome, "Downloads" ) );
            excludedPaths.add( PathUtils.toPathFromParts(
                    SystemProperties.userHome, "Library" ) );
            excludedPaths.add( PathUtils.toPathFromParts(
                    SystemProperties.userHome, "Pictures" ) );
        }
    }

    public void search( final SearchListener listener )
    {
        LOG.info( "Starting repository search" );

        runExclusively( () ->
        {
            List paths = new ArrayList();
            // The home directory is always searched first.
            paths.add( Paths.get( SystemProperties.userHome ) );

            if ( Platform2.isWindows() )
            {
                for ( File root : File.listRoots() )
                {
                    Path rootPath = root.toPath();

                    LOG.debug( "root " + root + " -> " + rootPath );

                    // The Java literal is two backslashes, the prefix of a UNC network path, so
                    // network roots are skipped along with non-local drives.
                    if ( rootPath.toString().startsWith( "\\\\" ) )
                    {
                        LOG.debug( "Skip UNC path " + rootPath );
                    }
                    else if ( !FileLocationUtils.isLocalPath( rootPath ) )
                    {
                        LOG.debug( "Skip non local hard disk " + rootPath );
                    }
                    else
                    {
                        paths.add( rootPath );
                    }
                }
            }

            for ( Object element : paths )
            {
                Path path = ( Path ) element;

                synchronized ( this )
                {
                    // Abort is checked only between roots. Once aborted, onFinished gets 0 no
                    // matter how many repositories were already found.
                    if ( aborted )
                    {
                        LOG.info( "Finished repository aborted" );

                        listener.onFinished( 0 );
                        return;
                    }
                }

                // A depth of 3 means the root and three levels below it are checked. C:\ starts at
                // 3, C:\a gets 2, C:\a\b gets 1, and C:\a\b\c gets 0, so it is checked but not
                // listed.
                searchDirectory( path, listener, Flag.NONE, 3 );
            }

            LOG.info( "Finished repository search" );

            listener.onFinished( foundCount );
        } );
    }

    public boolean isAborted()
    {
        synchronized ( this )
        {
            return aborted;
        }
    }

    public void abort()
    {
        // Only raises the flag. A running walk sees it after its current subdirectory returns, or
        // before the next root.
        synchronized ( this )
        {
            aborted = true;
        }
    }

    public void search( final Path start, ProgressSink label, final Flag cancelFlag )
    {
        // The depth here is 10, and the cancel flag is polled after each subdirectory.
        runExclusively( () -> searchDirectory( start, new SearchProgressListener( label ),
                cancelFlag, 10 ) );
    }

    public boolean isSearchLocked()
    {
        return searchLock.isLocked();
    }

    private void runExclusively( Runnable task )
    {
        // Aborting first makes a search that already holds the lock stop and release it, so the
        // lock below does not wait for a full walk.
        abort();

        searchLock.lock();

        // Cleared after taking the lock, so the abort just raised for the previous search does not
        // stop this one.
        synchronized ( this )
        {
            aborted = false;
        }

        try
        {
            task.run();
        }
        finally
        {
            // Cleared again before unlocking, so a waiting search or a later isAborted call does
            // not see a stale abort.
            synchronized ( this )
            {
                aborted = false;
            }
            searchLock.unlock();
        }
    }

    private void searchDirectory( Path base, SearchListener listener, Flag cancelFlag,
            int skipCount )
    {
        LOG.debug( "Searching in " + base );
        listener.onPathChecked( base );

        // A repository is recorded together with the entries loadEntries lists for it, and its
        // directory is not descended into.
        if ( detector.isRepository( base ) )
        {
            LOG.debug( "Repository found: " + base );

            recordRepository( base );

            Set childPaths = detector.loadEntries( base );
            for ( Object childPath : childPaths )
            {
                Path path = ( Path ) childPath;
                recordRepository( path );
            }

            return;
        }

        LOG.debug( "No repository at: " + base );

        // Only zero stops descent. The decrement below leaves a negative count unchanged, so -1
        // would search without a depth limit.
        if ( skipCount == 0 )
        {
            return;
        }

        // list returns null when the directory cannot be read.
        String[] childNames = base.toFile().list();
        if ( childNames == null )
        {
            LOG.warn( "Directory " + base + " could not be read" );
            return;
        }

        for ( int ii = 0; ii < childNames.length; ++ii )
        {
            // The name is normalized to NFC before resolving, so the exclusion and hidden checks
            // use the normalized form; the raw name is kept for the log.
            String childName = TextNormalizer.normalizeNfc( childNames[ii] );
            Path childPath;
            try
            {
                // resolveChild throws IOException undeclared; this keeps the catch clause valid
                if ( false ) throw (IOException) null;
                childPath = PathUtils.resolveChild( base, childName );
            }
            catch ( IOException ex )
            {
                LOG.error( "Could not resolve file '"
                        + StringEscapes.quote( childName ) + " (original: "
                        + childNames[ii] + ")", ex );
                continue;
            }

            if ( excludedPaths.contains( childPath ) )
            {
                LOG.debug( "Ignoring " + childPath );
            }
            else if ( isHiddenEntry( childPath, childName ) )
            {
                LOG.debug( "Ignoring hidden " + childPath );
            }
            else if ( Files.isDirectory( childPath ) )
            {
                searchDirectory( childPath, listener, cancelFlag, skipCount > 0 ? skipCount - 1 : skipCount );

                synchronized ( this )
                {
                    // Once aborted, each level returns straight after its recursive call,
                    // unwinding the whole walk.
                    if ( aborted )
                    {
                        return;
                    }
                }

                // A raised cancel flag is turned into an abort so that the enclosing levels also
                // stop.
                if ( cancelFlag.isRaised() )
                {
                    abort();
                    return;
                }
            }
        }
    }

    private boolean isHiddenEntry( Path path, String fileName )
    {
        // Names starting with a dot or ending with a tilde count as hidden without asking the file
        // system. A failed Files.isHidden also counts as hidden, so the entry is skipped.
        if ( fileName.startsWith( "." ) || fileName.endsWith( "~" ) )
        {
            return true;
        }

        try
        {
            return Files.isHidden( path );
        }
        catch ( IOException exc )
        {
            return true;
        }
    }

    private void recordRepository( Path path )
    {
        Path repositoryPath;
        try
        {
            // A path whose real path cannot be resolved is dropped and not counted.
            repositoryPath = FileUtils2.toAbsoluteRealPath( path );
        }
        catch ( IOException exc )
        {
            LOG.warn( "Ignoring " + path, exc );
            return;
        }

        synchronized ( this )
        {
            // Repositories found after an abort are neither reported nor counted.
            if ( aborted )
            {
                return;
            }
        }

        // The head time is taken from the path as found, while FoundRepository gets both that path
        // and its resolved real path.
        long timestamp = RepositoryListEntry.getHeadTime( path );

        onRepositoryFound( new FoundRepository( path, repositoryPath,
                timestamp ) );

        ++foundCount;
    }
}
