/*
 * Stores one file-pattern rule for running an external conflict tool: load and save copy it to and
 * from preference nodes, matchesFile tests a file name against the pattern, and resolve fills a
 * map of named variables from the conflict files and runs the command with it. getCommand creates
 * an empty command on first use, so save and resolve never see a null command.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DiffToolRule {

  //
  // Elements
  //

  public static final ToolVariable LEFT_FILE = new ToolVariable("leftFile", ConflictSolverStrings.getLeftFileLabel());
  public static final ToolVariable LEFT_TITLE = new ToolVariable("leftTitle", ConflictSolverStrings.getLeftTitleLabel());
  public static final ToolVariable RIGHT_FILE = new ToolVariable("rightFile", ConflictSolverStrings.getRightFileLabel());
  public static final ToolVariable RIGHT_TITLE = new ToolVariable("rightTitle", ConflictSolverStrings.getRightTitleLabel());
  public static final ToolVariable MERGE_OUTPUT = new ToolVariable("mergedFile", ConflictSolverStrings.getMergedFileLabel());
  public static final ToolVariable MERGED_TITLE = new ToolVariable("mergedTitle", ConflictSolverStrings.getMergedTitleLabel());
  public static final ToolVariable BASE_FILE = new ToolVariable("baseFile", ConflictSolverStrings.getBaseFileLabel());
  public static final ToolVariable BASE_TITLE = new ToolVariable("baseTitle", ConflictSolverStrings.getBaseTitleLabel());
  public static final ToolVariable ENCODING = new ToolVariable("encoding", ConflictSolverStrings.getEncodingLabel());
  public static final ToolVariable WORKING_DIR = new ToolVariable("workingDir", ConflictSolverStrings.getWorkingDirLabel());

  /*
   * Options
   */

  private static final BooleanProperty CONFLICT_SOLVER_WAIT = new ConflictSolverWaitProperty();

  //
  // Loading
  //

  @Nullable
  public static DiffToolRule load(final PrefsNode node) {
    // A node without a filePattern entry yields null, so callers must handle a missing rule.
    final String pattern = node.getString("filePattern", null);
    if (pattern == null) {
      return null;
    }

    final DiffToolRule entry = new DiffToolRule();
    entry.filePattern = pattern;
    entry.useExternal = node.getBoolean("useExternal", false);
    // If no command can be loaded from the externalTool child, useExternal is cleared, so a loaded
    // rule never asks for an external tool it has no command for.
    entry.externalCommand = ExternalCommand.load("externalTool", node);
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
  private boolean useExternal;
  @Nullable
  private ExternalCommand externalCommand;

  //
  // Methods
  //

  public void save(final PrefsNode node) {
    node.putString("filePattern", this.filePattern);
    node.putBoolean("useExternal", useExternal);
    // getCommand substitutes an empty command when none is set, so the externalTool child node is
    // written on every save.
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
    // The pattern goes through FileNames.toCaseSafe and is split at commas into a list, rebuilt on
    // each call, that is tested against the file name.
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
    // The slots are filled crosswise: the left file and title take the base file's values, the
    // right ones take the left file's, and the merge output takes the right file's path and title.
    LEFT_FILE.put(PathUtils.getAbsolutePath(files.getBasePath()), paramMap);
    LEFT_TITLE.put(files.getBaseTitle(), paramMap);
    BASE_TITLE.put(files.getBaseTitle(), paramMap);
    RIGHT_FILE.put(PathUtils.getAbsolutePath(files.getLeftPath()), paramMap);
    RIGHT_TITLE.put(files.getLeftTitle(), paramMap);
    MERGE_OUTPUT.put(PathUtils.getAbsolutePath(files.getRightPath()), paramMap);
    MERGED_TITLE.put(files.getRightTitle(), paramMap);
    // Base file and working directory are set only when a merge path exists; the working directory
    // is that path's parent folder, and without a merge path both stay absent from the map.
    if (files.getMergePath() != null) {
      BASE_FILE.put(PathUtils.getAbsolutePath(files.getMergePath()), paramMap);
      WORKING_DIR.put(PathUtils.getAbsolutePath(files.getMergePath().getParent()), paramMap);
    }
    ENCODING.put(encoding, paramMap);

    // run external command
    return getCommand().run(CollectionUtils.asFunction(paramMap), CONFLICT_SOLVER_WAIT.getValueSynchronized(),
        commandExecutionOverride, null, null, shellScope);
  }
}
