/*
 * Models one user-defined external tool: its menu name, optional shortcut, command with
 * parameters, file pattern, target kind and flags. Instances come from settingsReader, which reads
 * a preferences node, or from the create factories; writeTo stores the same keys back, so the
 * reader and writer must agree on key names and encodings. The static ToolVariable constants are
 * the variables a command may use. hasFileVariables, hasRepositoryVariables and isValidCommit
 * check which of them the command uses to decide where a tool applies. matches tests a path
 * against the predicate compiled by setFilePattern. The setters for useForOpen and
 * waitUntilFinished keep those two flags from both being true.
 */
package norterex;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalTool
{
  /**
   * Variables a command may reference; getName is compared against the command's parsed variables,
   * and getToken is the text written into parameters.
   */
  public static final ToolVariable filePath = new ToolVariable( "filePath", "File or Directory Path" ); //$NON-NLS-1$
  public static final ToolVariable fileName = new ToolVariable( "fileName", "File or Directory Name" ); //$NON-NLS-1$
  public static final ToolVariable fileUri = new ToolVariable( "fileUri", "File or Directory URI" ); //$NON-NLS-1$
  public static final ToolVariable selectionFile = new ToolVariable( "selectionFile", "Selection File" ); //$NON-NLS-1$
  public static final ToolVariable encoding = new ToolVariable( "encoding", "Configured Text File Encoding" ); //$NON-NLS-1$
  public static final ToolVariable repositoryRootPath = new ToolVariable( "repositoryRootPath", "Repository Root Path" ); //$NON-NLS-1$
  public static final ToolVariable remoteUrl = new ToolVariable( "remoteUrl", "Remote (Push) URL" ); //$NON-NLS-1$
  public static final ToolVariable commit = new ToolVariable( "commit", "Commit ID or Ref" ); //$NON-NLS-1$
  public static final ToolVariable commit2 = new ToolVariable( "commit2", "2nd Commit ID or Ref" ); //$NON-NLS-1$
  public static final ToolVariable fileOpen = new ToolVariable( "fileOpen", "Show Open File Dialog" ); //$NON-NLS-1$
  public static final ToolVariable fileSave = new ToolVariable( "fileSave", "Show Save File Dialog" ); //$NON-NLS-1$
  public static final ToolVariable dirSelect = new ToolVariable( "dirSelect", "Show Directory Selection Dialog" ); //$NON-NLS-1$

  /**
   * Turns one preferences node into a tool. It yields null instead of a tool when the node has
   * systemOpenOrEdit or systemEdit keys, has no name, or has no loadable fileStarter child.
   */
  public static final PartReader settingsReader = prefs ->
  {
    if( prefs.hasKey( "systemOpenOrEdit" ) || prefs.hasKey( "systemEdit" ) ) //$NON-NLS-1$ //$NON-NLS-2$
    {
      return null;
    }

    ExternalTool tool = new ExternalTool();

    String name = prefs.getString( "name", null ); //$NON-NLS-1$
    if( name == null )
    {
      return null;
    }
    tool.name = name;

    tool.keystroke = ControlLayout.readKeystroke( "keystroke", prefs ); //$NON-NLS-1$

    ExternalCommand starter = ExternalCommand.load( "fileStarter", prefs ); //$NON-NLS-1$
    if( starter == null )
    {
      return null;
    }
    tool.fileStarter = starter;
    if( Platform2.isMacOs() )
    {
      // commands inside the bundle's MacOS directory are redirected to its Resources directory
      String command = tool.fileStarter.getCommand();
      String macOsDir = "${norteRexDir}/Contents/MacOS/"; //$NON-NLS-1$
      if( command.startsWith( macOsDir ) )
      {
        // Only the directory part is swapped; for example "${norteRexDir}/Contents/MacOS/x"
        // becomes "${norteRexDir}/Contents/Resources/x".
        tool.fileStarter.setCommand( "${norteRexDir}/Contents/Resources/" + command.substring( macOsDir.length() ) ); //$NON-NLS-1$
      }
    }

    tool.externalId = prefs.getString( "id", null ); //$NON-NLS-1$
    tool.useForOpen = prefs.getBoolean( "useForOpen", true ); //$NON-NLS-1$
    // The stored wait flag is dropped whenever useForOpen is true. For example, a missing
    // useForOpen reads as true, so wait becomes false; with useForOpen false and no stored wait,
    // wait defaults to true.
    tool.waitUntilFinished = prefs.getBoolean( "waitUntilFinished", !tool.useForOpen ) && !tool.useForOpen; //$NON-NLS-1$
    // A missing pattern becomes "*" inside setFilePattern, which also builds the match predicate.
    tool.setFilePattern( prefs.getString( "filePattern", null ) ); //$NON-NLS-1$
    // This is a tri-state key: true gives FILE, false gives DIR, and an absent key leaves the
    // default BOTH.
    Boolean forFiles = ConfigUtils.getBoolean( "forFilesNotDirectories", prefs ); //$NON-NLS-1$
    if( forFiles != null )
    {
      tool.target = forFiles ? ToolTarget.FILE : ToolTarget.DIR;
    }
    // Null here corresponds to the dialog's "Both" option for refs versus commits.
    tool.refsNotShas = ConfigUtils.getBoolean( "forRefsNotShas", prefs ); //$NON-NLS-1$
    tool.requiresConfirmation = prefs.getBoolean( "requiresConfirmation", false ); //$NON-NLS-1$
    tool.confirmationMessage = prefs.getString( "confirmationMessage", null ); //$NON-NLS-1$
    return tool;
  };

  /**
   * Builds a tool without calling setFilePattern, so filePredicate stays null and matches returns
   * false until a pattern is set. Both useForOpen and waitUntilFinished stay false.
   */
  public static ExternalTool create( String externalId, String name, String command, String parameters )
  {
    ExternalTool tool = new ExternalTool();
    tool.setId( externalId );
    tool.setName( name );
    tool.getFileStarter().setCommand( command );
    tool.getFileStarter().setParameters( parameters );
    return tool;
  }

  /**
   * The order matters: wait is cleared before useForOpen is set, so the result is openable and
   * accepts files matching "*".
   */
  public static ExternalTool createOpenFile()
  {
    ExternalTool tool = new ExternalTool();
    tool.setName( "Open File" ); //$NON-NLS-1$
    tool.setId( "openFile" ); //$NON-NLS-1$
    tool.setWaitUntilFinished( false );
    tool.setUseForOpen( true );
    tool.setFilePattern( "*" ); //$NON-NLS-1$
    tool.setTarget( ToolTarget.FILE );
    tool.setOpenCommand();
    return tool;
  }

  /**
   * Holds the argument variables followed by the dialog variables in insertion order, 12 entries
   * in all.
   */
  public static LinkedHashSet getAllVariables()
  {
    LinkedHashSet set = new LinkedHashSet();
    set.addAll( getArgumentVariables() );
    set.addAll( getDialogVariables() );
    return set;
  }

  /**
   * The insertion order here is the order the dialog lists these variables.
   */
  public static LinkedHashSet getArgumentVariables()
  {
    LinkedHashSet varSet = new LinkedHashSet();
    varSet.add( filePath );
    varSet.add( fileName );
    varSet.add( fileUri );
    varSet.add( repositoryRootPath );
    varSet.add( selectionFile );
    varSet.add( remoteUrl );
    varSet.add( encoding );
    varSet.add( commit );
    varSet.add( commit2 );
    return varSet;
  }

  public static LinkedHashSet getDialogVariables()
  {
    LinkedHashSet varSet = new LinkedHashSet();
    varSet.add( fileOpen );
    varSet.add( fileSave );
    varSet.add( dirSelect );
    return varSet;
  }

  /**
   * Null when the tool has no external id; the reader leaves it null if the "id" key is missing.
   */
  @Nullable
  private String externalId;
  private String name;
  @NotNull
  private ToolTarget target = ToolTarget.BOTH;
  /**
   * TRUE means refs, FALSE means commits, and null means both.
   */
  @Nullable
  private Boolean refsNotShas;
  private ExternalCommand fileStarter;
  private String filePattern;
  private boolean useForOpen;
  private boolean waitUntilFinished;
  @Nullable
  private ControlLayout keystroke;
  private boolean requiresConfirmation;
  @Nullable
  private String confirmationMessage;
  /**
   * Not stored; it is rebuilt only by setFilePattern, so a tool that never had a pattern set has
   * none.
   */
  private transient Predicate filePredicate;

  @Override
  public String toString()
  {
    return getFileStarter().toString();
  }

  /**
   * Writes the keys that settingsReader reads back. requiresConfirmation is compared against
   * false, the same default the reader uses.
   */
  public void writeTo( PrefsNode prefs )
  {
    ConfigUtils.putString( "id", externalId, prefs ); //$NON-NLS-1$
    prefs.putString( "name", name ); //$NON-NLS-1$
    ControlLayout.writeKeystroke( "keystroke", keystroke, prefs ); //$NON-NLS-1$
    getFileStarter().save( prefs.getOrAddChild( "fileStarter" ) ); //$NON-NLS-1$
    prefs.putBoolean( "useForOpen", useForOpen ); //$NON-NLS-1$
    prefs.putBoolean( "waitUntilFinished", waitUntilFinished ); //$NON-NLS-1$
    ConfigUtils.putString( "filePattern", filePattern, prefs ); //$NON-NLS-1$
    // This reverses the reader's mapping: FILE becomes TRUE, DIR becomes FALSE, and BOTH becomes
    // null.
    ConfigUtils.putBoolean( "forFilesNotDirectories", //$NON-NLS-1$
                                      target == ToolTarget.FILE
                                        ? Boolean.TRUE
                                        : target == ToolTarget.DIR ? Boolean.FALSE : null,
                                      prefs );
    ConfigUtils.putBoolean( "forRefsNotShas", refsNotShas, prefs );
    ConfigUtils.putBooleanIfChanged( "requiresConfirmation", requiresConfirmation, false, prefs );
    ConfigUtils.putString( "confirmationMessage", confirmationMessage, prefs ); //$NON-NLS-1$
  }

  @Nullable
  public String getId()
  {
    return externalId;
  }

  public void setId( @NotNull String externalId )
  {
    this.externalId = externalId;
  }

  public String getName()
  {
    return name;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  @Nullable
  public ControlLayout getKeystroke()
  {
    return keystroke;
  }

  public void setKeystroke( @Nullable ControlLayout keystroke )
  {
    this.keystroke = keystroke;
  }

  public String getFilePattern()
  {
    return filePattern;
  }

  /**
   * Null is stored as "*". The predicate is built from the pattern after FileNames.toCaseSafe,
   * with ',' passed as the delimiter. matches applies the same normalization to paths, so both
   * sides are compared in the same form.
   */
  public ExternalTool setFilePattern( @Nullable String filePattern )
  {
    if( filePattern == null )
    {
      filePattern = "*"; //$NON-NLS-1$
    }
    this.filePattern = filePattern;
    this.filePredicate = new DelimitedPatternList( FileNames.toCaseSafe( filePattern ), ',' );
    return this;
  }

  /**
   * Command used to handle a file. By default its parameters are the file path variable.
   * 
   * @return command executed to handle a file
   */
  public ExternalCommand getFileStarter()
  {
    // Created lazily with the file path token as its parameters. A fresh tool's command therefore
    // uses a file variable, and hasFileVariables returns true for it.
    if( fileStarter == null )
    {
      fileStarter = new ExternalCommand();
      fileStarter.setParameters( filePath.getToken() );

    }
    return fileStarter;
  }

  @NotNull
  public ToolTarget getTarget()
  {
    ToolTarget target = this.target;
    return target;
  }

  public ExternalTool setTarget( @NotNull ToolTarget target )
  {
    this.target = target;
    return this;
  }

  @Nullable
  public Boolean getRefsNotShas()
  {
    return refsNotShas;
  }

  public ExternalTool setRefsNotShas( @Nullable Boolean refsNotShas )
  {
    this.refsNotShas = refsNotShas;
    return this;
  }

  public boolean isOpenable()
  {
    return useForOpen && !waitUntilFinished;
  }

  /**
   * Indicates if this external tool can be used by the open command.
   * 
   * @param useForOpen use flag
   */
  public ExternalTool setUseForOpen( boolean useForOpen )
  {
    // Turning open on clears wait; turning it off leaves wait unchanged.
    this.useForOpen = useForOpen;
    if( useForOpen )
    {
      waitUntilFinished = false;
    }
    return this;
  }

  public boolean isWaitUntilFinished()
  {
    return waitUntilFinished;
  }

  /**
   * Indicates if the output of this external tool is shown and it waits until the process completed.
   * 
   * @param waitUntilFinished wait flag
   */
  public ExternalTool setWaitUntilFinished( boolean waitUntilFinished )
  {
    // Mirror of setUseForOpen: turning wait on clears useForOpen.
    this.waitUntilFinished = waitUntilFinished;
    if( waitUntilFinished )
    {
      useForOpen = false;
    }
    return this;
  }

  public boolean isRequiresConfirmation()
  {
    return requiresConfirmation;
  }

  /**
   * Indicates if this tool requires a manual confirmation before its invokation. A confirmation message may be specified.
   * 
   * @param requiresConfirmation tool invokation requires confirmation
   * @see #setConfirmationMessage(String)
   */
  public ExternalTool setRequiresConfirmation( boolean requiresConfirmation )
  {
    this.requiresConfirmation = requiresConfirmation;
    return this;
  }

  @Nullable
  public String getConfirmationMessage()
  {
    return confirmationMessage;
  }

  /**
   * Sets an optional confirmation requested before invoking the tool.
   * 
   * @param confirmationMessage message to be presented to the user
   * @see #setRequiresConfirmation(boolean)
   */
  public ExternalTool setConfirmationMessage( @Nullable String confirmationMessage )
  {
    this.confirmationMessage = confirmationMessage;
    return this;
  }

  /**
   * For example, a tool named "Diff" with useForOpen set is shown as "*Diff".
   */
  public String getDisplayName()
  {
    StringBuilder builder = new StringBuilder();
    if( useForOpen )
    {
      builder.append( "*" ); //$NON-NLS-1$
    }
    builder.append( name );
    return builder.toString();
  }

  /**
   * A tool with target BOTH whose command uses only commit variables returns false, because it
   * needs at least one file variable.
   */
  public boolean acceptsDirectories()
  {
    return target != ToolTarget.FILE && hasFileVariables();
  }

  public boolean acceptsFiles()
  {
    return target != ToolTarget.DIR && hasFileVariables();
  }

  /**
   * Only these five variables count. Repository, commit and dialog variables do not make a tool
   * file-related.
   */
  public boolean hasFileVariables()
  {
    Set vars = getFileStarter().getVariables();
    return vars.contains( filePath.getName() )
           || vars.contains( fileName.getName() )
           || vars.contains( fileUri.getName() )
           || vars.contains( encoding.getName() )
           || vars.contains( selectionFile.getName() );
  }

  public boolean hasRepositoryVariables()
  {
    Set vars = getFileStarter().getVariables();
    return vars.contains( repositoryRootPath.getName() ) || vars.contains( remoteUrl.getName() );
  }

  /**
   * The result is false when the commit variable is absent, even if commit2 is present. When the
   * commit is viewable and refs arrays are supported, the result is true. When it is viewable
   * without refs arrays, the result is true only if commit2 is unused. When it is not viewable but
   * refs arrays are supported, commit2 is required. With neither, the result is false.
   */
  public boolean isValidCommit( boolean isCommitViewable, boolean supportsRefsArrays )
  {
    Set vars = getFileStarter().getVariables();
    if( vars.contains( commit.getName() ) )
    {
      boolean needsTwoCommits = vars.contains( commit2.getName() );
      if( isCommitViewable )
      {
        if( supportsRefsArrays )
        {
          return true;
        }
        return !needsTwoCommits;
      }
      if( supportsRefsArrays )
      {
        return needsTwoCommits;
      }
    }
    return false;
  }

  /**
   * The checks run in order: a missing predicate, a pattern mismatch, or a starter that was never
   * created each reject the path. The starter check reads the field, not the lazy getter. After
   * that, BOTH accepts any path, and FILE or DIR must match isFile.
   */
  public boolean matches( String filePath, boolean isFile )
  {
    if( filePredicate == null )
    {
      return false;
    }
    if( !filePredicate.test( FileNames.toCaseSafe( filePath ) ) )
    {
      return false;
    }
    if( fileStarter == null )
    {
      return false;
    }
    if( target == ToolTarget.BOTH )
    {
      return true;
    }
    return isFile ? target == ToolTarget.FILE : target == ToolTarget.DIR;
  }

  /**
   * Picks the platform's opener. On Linux, "open" is passed as the first parameter of gio, ahead
   * of the file path token.
   */
  private void setOpenCommand()
  {
    ExternalCommand starter = getFileStarter();
    if( Platform2.isWindows() )
    {
      // The command is a directory token from ToolRegistry followed by the bin path.
      starter.setCommand( ToolRegistry.SMART_GIT_DIR.getToken() + "\\bin\\open.exe" ); //$NON-NLS-1$
      starter.setParameters( filePath.getToken() );
    }
    else if( Platform2.isMacOs() )
    {
      starter.setCommand( "/usr/bin/open" ); //$NON-NLS-1$
      starter.setParameters( filePath.getToken() );
    }
    else
    {
      starter.setCommand( "/usr/bin/gio" ); //$NON-NLS-1$
      starter.setParameters( "open " + filePath.getToken() ); //$NON-NLS-1$
    }
  }
}
