package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeadReader {
  private static final Logger2 log = Log.getLogger("norterex.core.rebase");
  private final Sha1Digest origHead;
  private final Sha1Digest rewritten;
  @Nullable
  private final Sha1Digest onto;
  @Nullable
  private final Sha1Digest amendCommit;
  private final boolean editAll;
  @Nullable
  private final List todoList;
  @Nullable
  private final List doneList;
  @Nullable
  private final Sha1Digest stoppedCommit;
  private final boolean stoppedForEdit;
  private final int nextIndex;
  private final String headName;
  private final Commit2 originalCommit;
  private final boolean interactive;
  private final RebaseType type;
  private final String message;

  @Nullable
  public static String readTrimmedFile(Path path) throws GitException {
    if (!Files.isRegularFile(path)) {
      return null;
    } else {
      try {
        return Files.readString(path).trim();
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  @Nullable
  public static HeadReader load(GitRepository gitRepository) {
    HeadReader headReader;
    try {
      OperationInProgress state = gitRepository.getRepositoryState();
      if (state == OperationInProgress.REBASING_REBASING) {
        headReader = loadApplyState(gitRepository);
      } else if (state == OperationInProgress.REBASING_MERGE) {
        headReader = loadMergeState(gitRepository);
      } else if (state == OperationInProgress.REBASING_INTERACTIVE) {
        headReader = loadInteractiveState(gitRepository);
      } else {
        headReader = null;
      }

      return headReader;
    } catch (GitException e) {
      log.error(e.getMessage());
      return new HeadReader(null, null, null, null, false, null, null, null, false, 0, null, null, true, RebaseType.unknown, null);
    }
  }

  /**
   * Files.createFile creates no parent directories and fails if the marker already exists, so this
   * must run after rebase-merge exists and only once; either failure surfaces as GitException.
   */
  public static void createMarkerFiles(boolean splitMode, boolean editAll, Path gitDir) throws GitException {
    if (splitMode) {
      createMarkerFile(gitDir, "rebase-merge/norterex-split");
    }

    if (editAll) {
      createMarkerFile(gitDir, "rebase-merge/norterex-edit-all");
    }
  }

  private HeadReader(@Nullable Sha1Digest origHead,
                     @Nullable Sha1Digest rewritten,
                     @Nullable Sha1Digest onto,
                     @Nullable Sha1Digest amendCommit,
                     boolean editAll,
                     @Nullable List todoList,
                     @Nullable List doneList,
                     @Nullable Sha1Digest stoppedCommit,
                     boolean stoppedForEdit,
                     int nextIndex,
                     @Nullable String headName,
                     @Nullable Commit2 originalCommit,
                     boolean interactive,
                     @NotNull RebaseType type,
                     @Nullable String message) {
    this.origHead = origHead;
    this.rewritten = rewritten;
    this.onto = onto;
    this.amendCommit = amendCommit;
    this.editAll = editAll;
    this.todoList = todoList;
    this.doneList = doneList;
    this.stoppedCommit = stoppedCommit;
    this.stoppedForEdit = stoppedForEdit;
    this.nextIndex = nextIndex;
    this.headName = headName;
    this.originalCommit = originalCommit;
    this.interactive = interactive;
    this.type = type;
    this.message = message;
  }

  @Nullable
  public Sha1Digest getOrigHead() {
    return this.origHead;
  }

  @Nullable
  public Sha1Digest getRewritten() {
    return this.rewritten;
  }

  @Nullable
  public Sha1Digest getOnto() {
    return this.onto;
  }

  @Nullable
  public Sha1Digest getAmendCommit() {
    return this.amendCommit;
  }

  public boolean isEditAll() {
    return this.editAll;
  }

  @Nullable
  public String getHeadName() {
    return this.headName;
  }

  @Nullable
  public Commit2 getOriginalCommit() {
    return this.originalCommit;
  }

  public boolean isInteractive() {
    return this.interactive;
  }

  @NotNull
  public RebaseType getType() {
    return this.type;
  }

  @Nullable
  public List getTodoList() {
    // Hands out a read-only view of the stored list, and null stays null so callers can tell an
    // absent file from an empty list.
    return this.todoList != null ? Collections.unmodifiableList(this.todoList) : null;
  }

  @Nullable
  public List getDoneList() {
    return this.doneList != null ? Collections.unmodifiableList(this.doneList) : null;
  }

  public boolean isStoppedForEdit() {
    return this.stoppedForEdit;
  }

  @Nullable
  public Sha1Digest getStoppedCommit() {
    return this.stoppedCommit;
  }

  public int getNextIndex() {
    return this.nextIndex;
  }

  @Nullable
  public String getMessage() {
    return this.message;
  }

  private static void createMarkerFile(Path gitDir, String fileSubPath) throws GitException {
    Path markerFile = gitDir.resolve(fileSubPath);

    try {
      Files.createFile(markerFile);
    } catch (Exception exc) {
      throw new GitException("Failed to create " + markerFile, exc);
    }
  }

  private static HeadReader loadApplyState(GitRepository gitRepository) throws GitException {
    Path gitDir = gitRepository.getGitDir();
    Path applyState = gitDir.resolve("rebase-apply");
    Sha1Digest origHead = Repository6.readConfigSha(applyState.resolve("orig-head"), gitRepository);
    Sha1Digest origCommit = Repository6.readConfigSha(applyState.resolve("original-commit"), gitRepository);
    Sha1Digest onto = Repository6.readConfigSha(applyState.resolve("onto"), gitRepository);
    Sha1Digest rewritten = readRewrittenCommit(applyState.resolve("rewritten"), gitRepository);
    String headName = readTrimmedFile(applyState.resolve("head-name"));
    Commit2 originalCommit = origCommit != null ? gitRepository.readTree(origCommit) : null;
    // Integer.MAX_VALUE marks an unknown position.
    int nextIndex = 2147483647;

    try {
      // The next file holds a 1-based number, so "3" becomes index 2; a value that does not parse
      // as an integer leaves the MAX_VALUE default.
      int index = Integer.parseInt(StringUtils.nullToEmpty(readTrimmedFile(applyState.resolve("next")))) - 1;
      nextIndex = index;
    } catch (NumberFormatException e) {
    }

    String message = readMessage(applyState);
    return new HeadReader(origHead, rewritten, onto, null, false, null, null, null, false, nextIndex, headName, originalCommit, false, RebaseType.apply, message);
  }

  private static HeadReader loadMergeState(GitRepository gitRepository) throws GitException {
    Path gitDir = gitRepository.getGitDir();
    Path mergeState = gitDir.resolve("rebase-merge");
    Sha1Digest origHead = Repository6.readConfigSha(mergeState.resolve("orig-head"), gitRepository);
    Sha1Digest origCommit = Repository6.readConfigSha(mergeState.resolve("original-commit"), gitRepository);
    Sha1Digest onto = Repository6.readConfigSha(mergeState.resolve("onto"), gitRepository);
    Sha1Digest rewritten = readRewrittenCommit(mergeState.resolve("rewritten"), gitRepository);
    String headName = readTrimmedFile(mergeState.resolve("head-name"));
    Commit2 originalCommit = origCommit != null ? gitRepository.readTree(origCommit) : null;
    String message = readMessage(mergeState);
    // Merge mode records no next position, so nextIndex takes the same MAX_VALUE default as an
    // unparsed apply state.
    return new HeadReader(origHead, rewritten, onto, null, false, null, null, null, false, 2147483647, headName, originalCommit, false, RebaseType.merge, message);
  }

  private static HeadReader loadInteractiveState(GitRepository gitRepository) throws GitException {
    Path gitDir = gitRepository.getGitDir();
    Path mergeState = gitDir.resolve("rebase-merge");
    Sha1Digest origHead = Repository6.readConfigSha(mergeState.resolve("orig-head"), gitRepository);
    Sha1Digest origCommit = Repository6.readConfigSha(mergeState.resolve("original-commit"), gitRepository);
    // When original-commit is absent, the commit named in stopped-sha is used as the original
    // commit instead.
    if (origCommit == null) {
      origCommit = readStoppedSha(gitRepository);
    }

    Sha1Digest onto = Repository6.readConfigSha(mergeState.resolve("onto"), gitRepository);
    Sha1Digest amendCommit = findAmendCommit(origHead, onto, mergeState, gitRepository);
    RebaseType type = RebaseType.interactive;
    // Split or modify is chosen only when an amend commit was confirmed; the norterex-split marker
    // picks split, otherwise modify.
    if (amendCommit != null) {
      if (Files.isRegularFile(mergeState.resolve("norterex-split"))) {
        type = RebaseType.split;
      } else {
        type = RebaseType.modify;
      }
    }

    boolean editAll = false;
    if (Files.isRegularFile(mergeState.resolve("norterex-edit-all"))) {
      editAll = true;
    }
    List todoList = readTodoList("git-rebase-todo", gitRepository);
    List doneList = null;
    Sha1Digest stoppedCommit = null;
    boolean stoppedForEdit = false;
    if (todoList != null) {
      try {
        doneList = readTodoList("done", gitRepository);
      } catch (GitException e) {
        log.warn(e.getMessage());
      }


      // When the last done entry is edit, pick or fixup, it is the commit git stopped on: it moves
      // out of the done list into stoppedCommit. For example, done [pick A, edit B] leaves done
      // [A], stoppedCommit B and stoppedForEdit true.
      if (doneList != null && doneList.size() > 0) {
        TodoEntry last = (TodoEntry) doneList.getLast();
        boolean edit = last.action == RebaseTodoCommand.edit;
        if (edit || last.action == RebaseTodoCommand.pick || last.action == RebaseTodoCommand.fixup) {
          doneList.removeLast();
          stoppedCommit = last.commit;
          stoppedForEdit = edit;
        }
      }
    }

    Sha1Digest rewritten = readRewrittenCommit(mergeState.resolve("rewritten"), gitRepository);
    String headName = readTrimmedFile(mergeState.resolve("head-name"));
    Commit2 originalCommit = origCommit != null ? gitRepository.readTree(origCommit) : null;
    String message = readMessage(mergeState);
    return new HeadReader(origHead, rewritten, onto, amendCommit, editAll, extractCommits(todoList), extractCommits(doneList), stoppedCommit, stoppedForEdit, 2147483647, headName, originalCommit, true, type, message);
  }

  @Nullable
  private static List extractCommits(@Nullable List todoEntries) {
    if (todoEntries != null) {
      List<Sha1Digest> commits = ((List<TodoEntry>) todoEntries).stream()
            .map((todoEntry) -> todoEntry.commit)
            .collect(Collectors.toList());
      return commits;
    }
    return null;
  }

  @Nullable
  private static String readMessage(Path dir) throws GitException {
    Path msgFile = dir.resolve("message");
    return readTrimmedFile(msgFile);
  }

  // Returns the amend commit if it is the first commit after "onto" and the remaining commits match the todo list
  @Nullable
  private static Sha1Digest findAmendCommit(@Nullable Sha1Digest origHead,
                                            @Nullable Sha1Digest onto,
                                            @NotNull Path rebaseMergeDir,
                                            @NotNull GitRepository gitRepository) throws GitException {
    if (origHead != null && onto != null) {
      Sha1Digest amend = Repository6.readConfigSha(rebaseMergeDir.resolve("amend"), gitRepository);
      if (amend == null) {
        return null;
      } else {
        ArrayList hops = new ArrayList();
        // Walks first parents from origHead down to onto, so hops ends up ordered newest first.
        // Reaching a root commit before onto empties hops, which makes the method return null.
        for (Sha1Digest current = origHead; !Objects.equals(current, onto); ) {
          Commit2 commit = gitRepository.readTree(current);
          List parents = commit.getParents();
          if (parents.isEmpty()) {
            hops.clear();
            break;
          }

          hops.add(current);
          current = (Sha1Digest) parents.getFirst();
        }
        // origHead equal to onto leaves hops empty, so there is nothing to amend.
        if (hops.size() == 0) {
          return null;
        } else {
          // The oldest hop, the direct child of onto, must be the amend commit.
          Sha1Digest last = (Sha1Digest) hops.removeLast();
          if (!Objects.equals(last, amend)) {
            return null;
          } else {
            List todoList = readTodoList("git-rebase-todo", gitRepository);
            if (todoList == null) {
              return null;
            } else {
              Iterator iterator = todoList.iterator();

              boolean found;
              TodoEntry todoEntry;
              do {
                if (!iterator.hasNext()) {
                  return hops.isEmpty() ? last : null;
                }

                todoEntry = (TodoEntry) iterator.next();
                if (hops.isEmpty()) {
                  return null;
                }

                Sha1Digest x = (Sha1Digest) hops.removeLast();
                found = x.equals(todoEntry.commit);
              } while (found);

              return null;
            }
          }
        }
      }
    } else {
      return null;
    }
  }

  @Nullable
  private static Sha1Digest readRewrittenCommit(Path rewrittenFile, GitRepository gitRepository) throws GitException {
    if (!Files.isRegularFile(rewrittenFile)) {
      return null;
    } else {
      try {
        Sha1Digest sha1SHA1 = null;
        try (BufferedReader reader = Files.newBufferedReader(rewrittenFile)) {
          for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.trim().isEmpty()) {
              List<String> parts = StringUtils.split(line, " ", false);
              if (parts.size() != 2) {
                throw new IOException("Invalid rewritten file '" + PathUtils.getAbsolutePath(rewrittenFile) + "'");
              }

              try {
                sha1SHA1 = ObjectIds.parseIdChecked(parts.getFirst());
              } catch (GitException e) {
                throw new GitException(PathUtils.getAbsolutePath(rewrittenFile) + " contains invalid SHA.");
              }
            }
          }
        }
        return GitRepository.resolveReplacement(sha1SHA1, gitRepository);
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }

  @Nullable
  private static Sha1Digest readStoppedSha(GitRepository gitRepository) throws GitException {
    Path rebaseMergePath = gitRepository.getGitDir().resolve("rebase-merge");
    Path stoppedSha = rebaseMergePath.resolve("stopped-sha");
    if (!Files.isRegularFile(stoppedSha)) {
      return null;
    } else {
      String stopped = readTrimmedFile(stoppedSha);
      return stopped == null ? null : GitRepository.resolveCommit(stopped, gitRepository);
    }
  }

  @Nullable
  private static List readTodoList(String listFileName, GitRepository gitRepository) throws GitException {
    Path rebaseMergePath = gitRepository.getGitDir().resolve("rebase-merge");
    Path todoPath = rebaseMergePath.resolve(listFileName);
    if (!Files.isRegularFile(todoPath)) {
      return null;
    } else {
      // The configured core.commentChar, or # when it is unset, goes to the parser as the comment
      // prefix.
      String commentChar = gitRepository.getConfig().getValue("core", null, "commentChar");
      if (commentChar == null) {
        commentChar = "#";
      }

      try {
        List todoList = new ArrayList();
        TodoLineCollector todoLineCollector = new TodoLineCollector(commentChar, gitRepository, todoList);
        String error = todoLineCollector.validate(todoPath);
        if (error == null) {
          return todoList;
        } else {
          log.info("'" + listFileName + "'-list not processed (it's probably a --rebase-merge list). Error: \"" + error + "\"");
          return null;
        }
      } catch (IOException e) {
        throw new GitException(e);
      }
    }
  }
}
