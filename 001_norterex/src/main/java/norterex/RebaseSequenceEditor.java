package norterex;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RebaseSequenceEditor {
  static final Logger2 log = Log.getLogger("interactive-rebase");


  /**
   * Maps each editor's id, boxed as Long, to the editor. Every access to it and to nextId happens
   * inside synchronized (instances).
   */
  private static final @NotNull Map instances = new HashMap();
  /**
   * Next id to hand out. It is read and incremented in each create method, so ids start at 0 and
   * are not handed out twice.
   */
  private static long nextId;
  private final long id;

  /**
   * Common git directory, reopened in processTodoFile with the stored ConfigContext.
   */
  private final @NotNull Path repoPath;

  private final @NotNull ConfigContext repository;

  private final @NotNull CommandOutputSink errorReporter;

  /**
   * Opens the repository once, both for the RepositoryInfo the dialog uses and for the base-class
   * paths, then registers a DefaultRebaseEditor under a fresh id. Because the open happens inside
   * the lock, concurrent create calls run one after another.
   */
  public static @NotNull RebaseSequenceEditor create(
    @NotNull RepositoryClient client,
    @NotNull CommitEnvironment commitEnv, @NotNull CommandOutputSink errorReporter, @NotNull ShellScope settings
  )
    throws GitException {

    final RebaseSequenceEditor result;
    synchronized (instances) {
      final Repository6 git = client.openRepository();
      RepositoryInfo repository = RepositoryInfo.openRepository(git.getDirectory(), git, git.getIndex(), client.getGitExecutable().getExecutablePath());
      result =
        new DefaultRebaseEditor(
          nextId++, git.getCommonDir(), git.getFileSystem(), errorReporter, repository, commitEnv, settings);
      // result.id autoboxes to Long, which matches the Long key that unregister removes and that
      // findById looks up.
      instances.put(result.id, result);
    }
    return result;
  }

  /**
   * Registers an editor that rewrites history from commit. changeAllDates decides whether every
   * picked commit or only the first becomes an edit stop.
   */
  public static RebaseSequenceEditor createFromCommit(
    @NotNull Sha1Digest commit, boolean changeAllDates, @NotNull RepositoryClient client,
    @NotNull CommandOutputSink errorReporter) throws GitStateException {
    final RebaseSequenceEditor result;
    synchronized (instances) {
      final Repository6 git = client.openRepository();
      result =
        new SingleCommitRebaseEditor(
          nextId++, git.getCommonDir(), git.getFileSystem(), errorReporter, commit, changeAllDates);
      instances.put(result.id, result);
    }
    return result;
  }

  /**
   * Returns null for an id that was never registered or has already been unregistered.
   */
  public static @Nullable RebaseSequenceEditor findById(long id) {
    synchronized (instances) {
      return (RebaseSequenceEditor) instances.get(id);
    }
  }

  /**
   * Writes one block per step. An edit step becomes a single edit line. Any other step becomes
   * pick for its first commit, fixup for each later one, then its exec lines. For example, commits
   * A and B with one exec give pick A, fixup B, then the exec line. Exec lines are not written for
   * edit steps.
   */
  public static void writeTodo(List/*RebaseStep*/ rebaseSequence, Path todo) throws IOException {
    try (Writer writer = PathUtils.openWriter(todo)) {
      for (Iterator steps = rebaseSequence.iterator(); steps.hasNext(); ) {
        final RebaseStep action3 = (RebaseStep) steps.next();
        List commits = action3.getCommits();
        if (action3.isEdit()) {
          // An edit stops on exactly one commit, so any other count is treated as a broken step.
          if (commits.size() != 1) {
            throw new BugException();
          }

          Sha1Digest sha1Digest = (Sha1Digest) commits.get(0);
          writer.write("edit " + sha1Digest.toHexString() + '\n');
        }
        else {
          boolean first = true;
          // The update clause clears first after each commit, so only the first line of a squash
          // group is a pick.
          for (Iterator i = commits.iterator(); i.hasNext(); first = false) {
            final Sha1Digest sha1Digest = (Sha1Digest) i.next();
            writer.write(first ? "pick" : "fixup");
            writer.write(' ');
            writer.write(sha1Digest.toHexString());
            writer.write('\n');
          }
          for (Iterator i1 = action3.getExecs().iterator(); i1.hasNext(); ) {
            final ExecLine exec = (ExecLine) i1.next();
            final String line = exec.toLine(todo);
            writer.write(line + '\n');
          }
        }
      }
    }
  }

  RebaseSequenceEditor(
    long id, @NotNull Path repoPath, @NotNull ConfigContext repository, @NotNull CommandOutputSink errorReporter) {
    this.id = id;
    this.repoPath = repoPath;
    this.repository = repository;
    this.errorReporter = errorReporter;
  }

  /**
   * Runs the command with GIT_SEQUENCE_EDITOR pointing at the irebase script and
   * norterex_rebase_id set to this id, so the script can reach this instance.
   */
  public void execute(@Nullable NamedRef2 base, @Nullable Boolean param,
                      boolean performCheckout, ProgressSink progress, OutputListener handleOutput,
                      RepositoryClient git) throws GitException {
    git.createRebaseCommand().interactiveRebase(
      base, param, performCheckout,
      (Consumer<Map>) env -> {
        String script = ProcessLauncher.getScriptName("irebase");
        // On Windows the fixed name irebase.sh replaces the name returned by getScriptName.
        if (Platform2.isWindows()) {
          script = "irebase.sh";
        }
        env.put("GIT_SEQUENCE_EDITOR", script);
        env.put("norterex_rebase_id", String.valueOf(this.id));
      }, handleOutput, progress);
  }

  /**
   * After this call, findById returns null for this editor's id.
   */
  public void unregister() {
    synchronized (instances) {
      instances.remove(Long.valueOf(this.id));
    }
  }

  public boolean processTodoFile(Path todo) throws IOException {
    try {
      // openWithoutAdmin throws GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      try (GitRepository git=  GitRepository.openWithoutAdmin(this.repoPath, repository)) {
        log.debug("processing " + todo);
        if (PathUtils.getName(todo).equals("git-rebase-todo")) {
          return processTodo(todo, git);
        }
        this.errorReporter.writeOutput("Unexpected file " + todo);
        if (PathUtils.getName(todo).equals("COMMIT_EDITMSG")) {
          return false;
        }
        return false;
      }
    }
    catch (GitException e) {
      throw new IOException(e);
    }
  }

  public boolean isAborted() {
    return aborted;
  }

  protected abstract @Nullable List planCommands(@NotNull List commands);

  /**
   * Sends the message both to the log, with the cause, and to errorReporter.
   */
  private void reportError(String s, Throwable e) {
    log.error(s, e);
    errorReporter.writeOutput(s);
  }

  private void reportError(String s) {
    log.error(s);
    errorReporter.writeOutput(s);
  }

  /**
   * Uses core.commentChar from the repository config. A value that is not exactly one character is
   * reported and replaced with the key's default, so for example ## falls back to the default.
   */
  private @NotNull String readCommentChar(GitRepository repo) throws GitException {
    final WritableConfig config = repo.getConfig();
    String commentChar = ConfigKey.CORE_COMMENT_CHAR.getStringValue(config);
    log.info("core.commentChar = " + commentChar);
    if (commentChar.length() != 1) {
      errorReporter.writeOutput("core.commentChar ignored, because multiple characters");
      commentChar = ConfigKey.CORE_COMMENT_CHAR.defaultString;
    }
    return Assertions.requireNotNull(commentChar);
  }

  private boolean processTodo(Path todo, GitRepository git) throws IOException {
    final String commentChar;
    try {
      commentChar = readCommentChar(git);
    }
    catch (GitException e) {
      reportError("Could not read repository config", e);
      return false;
    }
    final List rebaseSequence = new ArrayList();
    final TodoFileParser parser = new TodoFileParser(this, commentChar, git, rebaseSequence);
    final String errorResult = parser.validate(todo);
    if (errorResult != null) {
      if (errorResult.isEmpty()) {
        return true;
      }
      reportError(errorResult);
      return false;
    }

    if (rebaseSequence.isEmpty()) {
      return false;
    }

    final List rebaseSequence1 = planCommands(rebaseSequence);
    if (rebaseSequence1 == null) {
      aborted = true;
      return false;
    }
    writeTodo(rebaseSequence1, todo);
    return true;
  }

  /**
   * Works on Windows, too.
   */
  static String escapePath(final Path path) {
    // Turns each separator into '/', then puts a backslash before every character outside digits,
    // ASCII letters and / : + - _ . , so on Windows C:\My Dir\a becomes C:/My\ Dir/a.
    final String str = PathUtils.getAbsolutePath(path);
    final StringBuilder escaped = new StringBuilder();

    for (int i = 0; i < str.length(); i++) {
      final char c = str.charAt(i);
      final char replaced = c == File.separatorChar ? '/' : c;
      final boolean escape = needsEscape(replaced);
      if (escape) {
        escaped.append('\\');
      }
      escaped.append(replaced);
    }

    return escaped.toString();
  }

  private static boolean needsEscape(final char c) {
    return
      !RangeUtils.isInRange('0', c, '9') &&
        !RangeUtils.isInRange('A', c, 'Z') &&
        !RangeUtils.isInRange('a', c, 'z') &&
        c != '/' &&
        c != ':' &&
        c != '+' &&
        c != '-' &&
        c != '_' &&
        c != '.' &&
        c != ',';
  }

  /**
   * Set by processTodo when planning returns null, and read through isAborted.
   */
  private boolean aborted;

  private static void writeFile(Path path, String s) throws IOException {
    try (Writer writer = PathUtils.openWriter(path)) {
      writer.write(s);
    }
  }
}
