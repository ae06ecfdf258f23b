package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffToolRule {

  //
  // Elements
  //

  public static final ExternalVariable LEFT_FILE = new ExternalVariable("leftFile", ConflictSolverStrings.getLeftFileLabel());
  public static final ExternalVariable LEFT_TITLE = new ExternalVariable("leftTitle", ConflictSolverStrings.getLeftTitleLabel());
  public static final ExternalVariable RIGHT_FILE = new ExternalVariable("rightFile", ConflictSolverStrings.getRightFileLabel());
  public static final ExternalVariable RIGHT_TITLE = new ExternalVariable("rightTitle", ConflictSolverStrings.getRightTitleLabel());
  public static final ExternalVariable MERGE_OUTPUT = new ExternalVariable("mergedFile", ConflictSolverStrings.getMergedFileLabel());
  public static final ExternalVariable MERGED_TITLE = new ExternalVariable("mergedTitle", ConflictSolverStrings.getMergedTitleLabel());
  public static final ExternalVariable BASE_FILE = new ExternalVariable("baseFile", ConflictSolverStrings.getBaseFileLabel());
  public static final ExternalVariable BASE_TITLE = new ExternalVariable("baseTitle", ConflictSolverStrings.getBaseTitleLabel());
  public static final ExternalVariable ENCODING = new ExternalVariable("encoding", ConflictSolverStrings.getEncodingLabel());
  public static final ExternalVariable WORKING_DIR = new ExternalVariable("workingDir", ConflictSolverStrings.getWorkingDirLabel());

  /*
   * Options
   */

  private static final BooleanProperty CONFLICT_SOLVER_WAIT = new ConflictSolverWaitProperty();

  //
  // Loading
  //

  @Nullable
  public static DiffToolRule load(final PrefsNode node) {
    final String pattern = node.getString("filePattern", null);
    if (pattern == null) {
      return null;
    }

    final DiffToolRule entry = new DiffToolRule();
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
    getCommand().save(node.getOrAddChild("externalTool"));
  }

  //
  // Getters and Setters
  //

  public ExternalCommand getCommand() {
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
   * Runs the associated {@link #getCommand} with the conflict files as parameters.
   */
  public boolean resolve(@NotNull final ConflictFiles files,
                                @NotNull final String encoding,
                                final String commandExecutionOverride,
                                @NotNull final ShellScope shellScope) {

    // create map from provided parameters
    final HashMap<String, String> paramMap = new HashMap<>();
    LEFT_FILE.putValue(PathUtils.getAbsolutePath(files.getBasePath()), paramMap);
    LEFT_TITLE.putValue(files.getBaseTitle(), paramMap);
    BASE_TITLE.putValue(files.getBaseTitle(), paramMap);
    RIGHT_FILE.putValue(PathUtils.getAbsolutePath(files.getLeftPath()), paramMap);
    RIGHT_TITLE.putValue(files.getLeftTitle(), paramMap);
    MERGE_OUTPUT.putValue(PathUtils.getAbsolutePath(files.getRightPath()), paramMap);
    MERGED_TITLE.putValue(files.getRightTitle(), paramMap);
    // The base file parameter is only set when a merge path exists; otherwise it is absent from
    // the map.
    if (files.getMergePath() != null) {
      BASE_FILE.putValue(PathUtils.getAbsolutePath(files.getMergePath()), paramMap);
      WORKING_DIR.putValue(PathUtils.getAbsolutePath(files.getMergePath().getParent()), paramMap);
    }
    ENCODING.putValue(encoding, paramMap);

    // run external command
    return getCommand().run(CollectionUtils.asFunction(paramMap), CONFLICT_SOLVER_WAIT.getValueSynchronized(),
        commandExecutionOverride, null, null, shellScope);
  }
}
