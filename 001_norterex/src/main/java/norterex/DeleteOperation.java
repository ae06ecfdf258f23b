/*
 * Drives a local delete from confirmation to execution. delete shows a trash or no-trash dialog
 * for either a file selection or one directory, and the callback given to that dialog calls
 * runDelete. runDelete submits the task that the subclass builds to the command context, and that
 * task calls the static deleteFiles. deleteFiles walks the paths in hierarchical order, deleting
 * or trashing each and notifying the change tracker. FileTrash.isTrashAvailable decides which
 * dialog and which callback class are used.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeleteOperation
{
    /**
     * Runs the tasks built by createTask; runDelete is its only user here.
     */
    private final CommandContext taskRunner;

    /**
     * Scope handed to every dialog that delete creates.
     */
    private final ShellScope messages;

    /**
     * Wraps the executor in an ExecutorDeleteOperation and starts the confirmation flow. A
     * non-null collection takes precedence and the node is then ignored; with a null collection
     * the node must be non-null.
     */
    public static void deleteAll( @Nullable Collection collection_, @Nullable NodeInfo node_, Executor executor_, CommandContext taskRunner_, ShellScope messages_ )
    {
        ExecutorDeleteOperation o = new ExecutorDeleteOperation( taskRunner_, messages_, executor_ );
        o.delete( collection_, node_ );
    }

    public static void deleteFiles( List files, boolean recursively_,
                                    boolean moveToTrash_,
                                    RepoPaths repoPaths_,
                                    ChangeTracker changeTracker_,
                                    Executor executor_, ProgressSink progressSink_,
                                    Flag cancelFlag_, Logger2 logger_ )
            throws GitException
    {
        logger_.info( "Delete " + files + " from " + repoPaths_ + " (moveToTrash=" + moveToTrash_ + ", recursively=" + recursively_ + ")" );
        cancelFlag_.setRequested( true );

        // Paths are handled in the order sortHierarchically returns. Files bound for the trash are
        // gathered in toTrash and moved together after the loop.
        List sorted = FsPathComparator.sortHierarchically( files );
        List toTrash = new ArrayList();

        for ( FsPath file : (Iterable<FsPath>) new ProgressIterable( sorted, progressSink_ ) )
        {
            // A raised cancel flag stops the walk between paths, and anything already gathered for
            // the trash is left unmoved.
            if ( cancelFlag_.isRaised() )
            {
                return;
            }
            Path path = repoPaths_.toPath( file );

            if ( Files.isDirectory( path ) )
            {
                // A recursive directory is removed or trashed whole and reported with
                // ChangeType.INFINITY, so the per-file handling below is skipped for it.
                if ( recursively_ )
                {
                    progressSink_.setText( UiStrings.ellipsizeSpaced( "Deleting directory " + PathUtils.getAbsolutePath( path ) ) );
                    changeTracker_.notifyPath( file, ChangeType.INFINITY, false );
                    if ( moveToTrash_ )
                    {
                        moveToTrash( new Path[]{path}, executor_ );
                    }
                    else if ( !FileUtils2.deleteDirectory( path, false, FileCallbacks.NONE, FileCallbacks.NONE ) )
                    {
                        throw new GitException( "Could not recursively delete '" + PathUtils.getAbsolutePath( path ) + "'." );
                    }

                    continue;
                }

                // When trashing, a non-recursive directory is skipped and not reported to the
                // change tracker. When deleting permanently, it falls through to the single-file
                // delete below.
                if ( moveToTrash_ )
                {
                    continue;
                }
            }

            if ( moveToTrash_ )
            {
                progressSink_.setText( UiStrings.ellipsizeSpaced( "Checking file " + PathUtils.getAbsolutePath( path ) ) );
                if ( PathUtils.existsNoFollowLinks( path ) )
                {
                    toTrash.add( path );
                }
            }
            else
            {
                progressSink_.setText( UiStrings.ellipsizeSpaced( "Deleting file " + PathUtils.getAbsolutePath( path ) ) );
                // A failed delete counts as an error only if the path still exists without
                // following links, so a path that vanished meanwhile is accepted.
                if ( !PathUtils.deleteFile( path ) && PathUtils.existsNoFollowLinks( path ) )
                {
                    throw new GitException( "Could not delete '" + PathUtils.getAbsolutePath( path ) + "'." );
                }
            }

            // Files gathered for the trash are reported as changed here, before the batch move
            // runs.
            changeTracker_.notifyPath( file, ChangeType.EMPTY, false );
        }

        // One trash call covers all gathered files; recursive directories were already trashed one
        // at a time.
        if ( toTrash.size() > 0 )
        {
            progressSink_.setText( UiStrings.ellipsizeSpaced( "Moving files to trash" ) );
            moveToTrash( (Path[]) toTrash.toArray( new Path[0] ), executor_ );
        }
    }

    protected DeleteOperation( @NotNull CommandContext taskRunner_,
                                   @NotNull ShellScope messages_ )
    {
        taskRunner = taskRunner_;
        messages = messages_;
    }

    protected abstract CommandHandler createTask( Collection collection_,
                                                      boolean recursive_, boolean moveToTrash_ );

    /**
     * With candidates, the prompt key is sgDeleteFile or, for two or more items, sgDeleteFiles,
     * followed by a Trash or NoTrash suffix. Without candidates, the directory node is wrapped as
     * a one-element list of ChangedEvent and the prompt asks about deleting it recursively. Only
     * the dialog is shown here; the callback passed to show makes the runDelete call.
     */
    public final void delete( @Nullable Collection candidates_, @Nullable NodeInfo dir_ )
    {
        String name = DeleteMessages.getDeleteLabel();
        if ( candidates_ != null )
        {
            String type = candidates_.size() >= 2 ? "sgDeleteFiles" : "sgDeleteFile";
            String message = DeleteMessages.buildConfirmMessage( candidates_ );
            if ( FileTrash.isTrashAvailable() )
            {
                AffirmationDialog d = new AffirmationDialog( type + "Trash", name, message, DeleteMessages.getRecoveryWarning(), DeleteMessages.getTrashLabel(), DeleteMessages.getDeleteAction(), true, true, messages );
                d.show( new ConfirmTrashDelete( this, candidates_ ) );
            }
            else
            {
                OptionDialog o = new OptionDialog( type + "NoTrash", name, message, DeleteMessages.getNoTrashWarning(), DeleteMessages.getDeleteAction(), true, messages );
                DialogOptions df = new DialogOptions( false, true, true );
                o.setActionHandlers( df, BrowserHyperlinkHandler.LINK_ACTION );
                o.show( new DeleteFilesNoTrashAction( this, candidates_ ) );
            }
        }
        else
        {
            NodeInfo d = Assertions.requireNotNull( dir_ );
            String message = DeleteMessages.getRecursiveConfirmMessage( Assertions.requireNotNull( d.getDisplayName() ) );
            List dirs = Collections.singletonList( new ChangedEvent( d.getRepository(), d.getKey() ) );
            if ( FileTrash.isTrashAvailable() )
            {
                AffirmationDialog dialog = new AffirmationDialog( "sgDeleteDirTrash", name, message, DeleteMessages.getDirRecoveryWarning(), DeleteMessages.getTrashLabel(), DeleteMessages.getDeleteAction(), true, true, messages );
                dialog.show( new ConfirmTrashDeleteDirs( this, dirs ) );
            }
            else
            {
                OptionDialog m = new OptionDialog( "sgDeleteDirNoTrash", name, message, DeleteMessages.getNoTrashWarning(), DeleteMessages.getDeleteAction(), true, messages );
                DialogOptions options = new DialogOptions( false, true, true );
                m.setActionHandlers( options, BrowserHyperlinkHandler.LINK_ACTION );
                m.show( new DeleteDirsNoTrashAction( this, dirs ) );
            }
        }
    }

    /**
     * Builds the task through the subclass and hands it to the command context, named Move to
     * Trash or Delete to match the mode.
     */
    final void runDelete( Collection collection_, boolean recursively_,
                          boolean moveToTrash_ )
    {
        taskRunner.execute( createTask( collection_, recursively_, moveToTrash_), new OperationName( DeleteMessages.getTrashOrDeleteLabel( moveToTrash_ ) ).setContext( null ) );
    }

    /**
     * Converts the paths to File objects and trashes them in one call. An IOException becomes a
     * GitException that quotes the path when there is exactly one, and otherwise says files.
     */
    private static void moveToTrash( Path[] paths_, Executor executor_ )
            throws GitException
    {
        try
        {
            // moveFilesToTrash throws IOException undeclared; this keeps the catch clause valid
            if ( false ) throw (IOException) null;
            FileTrash.moveFilesToTrash( Arrays.stream( paths_ ).map( p_ -> p_.toFile() ).toArray( size_ -> new File[size_] ), executor_ );
        }
        catch ( IOException ex )
        {
            throw new GitException( "Could not move " + ( paths_.length == 1 ? "'" + paths_[0] + "'" : "files" ) + " to trash.", ex );
        }
    }
}
