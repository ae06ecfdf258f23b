package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictSolverEntry {

  //
  // Elements
  //

  public static final CommandParameter LEFT_FILE = new CommandParameter("leftFile", ConflictSolverStrings.getLeftFileLabel());
  public static final CommandParameter LEFT_TITLE = new CommandParameter("leftTitle", ConflictSolverStrings.getLeftTitleLabel());
  public static final CommandParameter RIGHT_FILE = new CommandParameter("rightFile", ConflictSolverStrings.getRightFileLabel());
  public static final CommandParameter RIGHT_TITLE = new CommandParameter("rightTitle", ConflictSolverStrings.getRightTitleLabel());
  public static final CommandParameter MERGED_FILE = new CommandParameter("mergedFile", ConflictSolverStrings.getMergedFileLabel());
  public static final CommandParameter MERGED_TITLE = new CommandParameter("mergedTitle", ConflictSolverStrings.getMergedTitleLabel());
  public static final CommandParameter BASE_FILE = new CommandParameter("baseFile", ConflictSolverStrings.getBaseFileLabel());
  public static final CommandParameter ENCODING = new CommandParameter("encoding", ConflictSolverStrings.getEncodingLabel());

  /*
   * Options
   */

  private static final BooleanProperty CONFLICT_SOLVER_WAIT = new ConflictSolverWaitProperty();

  //
  // Loading
  //

  @Nullable
  public static ConflictSolverEntry load(final PrefsNode node) {
    final String pattern = node.getString("filePattern", null);
    if (pattern == null) {
      return null;
    }

    final ConflictSolverEntry entry = new ConflictSolverEntry();
    entry.filePattern = pattern;
    entry.useExternal = node.getBoolean("useExternal", false);
    entry.externalCommand = ExternalCommand.load("externalTool", node);
    // useExternal is forced off when no tool is stored, so a loaded entry never claims an external
    // tool without a command.
    if (entry.externalCommand == null) {
      entry.useExternal = false;
    }
    return entry;
  }

  //
  // Members
  //

  /** The file pattern to match this entry, e.g. a name or '*' */
  private String filePattern = "*";
  /**
   * Without loading, entries start with pattern "*" and no command.
   */
  private boolean useExternal;
  @Nullable
  private ExternalCommand externalCommand;

  //
  // Methods
  //

  public void save(final PrefsNode node) {
    node.putString("filePattern", this.filePattern);
    node.putBoolean("useExternal", useExternal);
    // Saving always writes a command, creating an empty one when none exists.
    getOrCreateCommand().save(node.getOrAddChild("externalTool"));
  }

  //
  // Getters and Setters
  //

  public ExternalCommand getOrCreateCommand() {
    if (externalCommand == null) {
      externalCommand = new ExternalCommand();
    }
    return externalCommand;
  }

  public boolean isUseExternal() {
    return useExternal;
  }

  public void setUseExternal(final boolean useExternal) {
    this.useExternal = useExternal;
  }

  public String getFilePattern() {
    return filePattern;
  }

  public void setFilePattern(final String pattern) {
    this.filePattern = pattern;
  }

  public boolean matchesFile(final String filename) {
    // The pattern is a comma-separated list, e.g. "*.txt,*.md", and is adjusted by
    // FileNames.toCaseSafe before matching.
    final DelimitedPatternList pats = new DelimitedPatternList(FileNames.toCaseSafe(filePattern), ',');
    return pats.matches(filename);
  }

  /**
   * Runs the associated {@link #getOrCreateCommand} with the conflict files as parameters.
   */
  public boolean runForConflict(@NotNull final ConflictFiles files,
                                @NotNull final String encoding,
                                final String commandExecutionOverride,
                                @NotNull final ShellScope shellScope) {

    // create map from provided parameters
    final HashMap<String, String> paramMap = new HashMap<>();
    LEFT_FILE.putValue(PathUtils.getAbsolutePath(files.getBasePath()), paramMap);
    LEFT_TITLE.putValue(files.getBaseTitle(), paramMap);
    RIGHT_FILE.putValue(PathUtils.getAbsolutePath(files.getLeftPath()), paramMap);
    RIGHT_TITLE.putValue(files.getLeftTitle(), paramMap);
    MERGED_FILE.putValue(PathUtils.getAbsolutePath(files.getRightPath()), paramMap);
    MERGED_TITLE.putValue(files.getRightTitle(), paramMap);
    // The base file parameter is only set when a merge path exists; otherwise it is absent from
    // the map.
    if (files.getMergePath() != null) {
      BASE_FILE.putValue(PathUtils.getAbsolutePath(files.getMergePath()), paramMap);
    }
    ENCODING.putValue(encoding, paramMap);

    // run external command
    return getOrCreateCommand().run(CollectionUtils.asFunction(paramMap), CONFLICT_SOLVER_WAIT.getValueSynchronized(),
        commandExecutionOverride, null, null, shellScope);
  }
}
