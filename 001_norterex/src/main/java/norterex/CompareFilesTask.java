/*
 * Turns pairs of revision sides into diff inputs in the background and hands them to DiffService;
 * a side can be the index, HEAD, a commit or the working tree. For each pair it picks side labels,
 * writes every side that is not the working tree into a temporary file through a cat filter, and
 * can add a merge-base side. It then collects the EDT tasks that DiffService returns.
 * runWithMonitor returns one EDT task that runs those tasks in order, and onFinished runs when the
 * background part ends, whether it succeeded or threw. The static export helpers use the same
 * temp-file path and need no task instance.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareFilesTask extends ContextOperation {
   /**
    * Each pair is (left, right), and either element may be null but not both. The left side is the
    * older state, such as the index, HEAD or a commit.
    */
   private final List<Pair2<RevisionSide, RevisionSide>> comparisons;
   private final DiffService textSupport;
   private final RepoPaths compareOptions;
   private final boolean ignoreWhitespace;
   private final RepositoryClientFactory environmentFactory;
   private final DateFormatProvider dateFormats;
   /**
    * Runs in the finally block of runWithMonitor, so it runs even when building an input throws.
    */
   private final Runnable onFinished;

   /**
    * The exported file is read-only and never gets the executable bit.
    */
   public static Path exportRevision(FsPath path, TreeRef treeRef, boolean required, RepositoryClient client, @Nullable DateFormat dateFormat, boolean excluded) throws GitException {
      return exportRevisionWithOptions(path, treeRef, required, client, dateFormat, excluded, false, true);
   }

   /**
    * Maps the TreeRef to a RevisionKind: INDEX becomes INDEX, DEFAULT_REF becomes HEAD, and any
    * other ref becomes its commit. materializeRevision then maps the kind back to a TreeRef and
    * picks the temp-name suffix.
    */
   public static Path exportRevisionWithOptions(FsPath path, TreeRef treeRef, boolean required, RepositoryClient client, @Nullable DateFormat dateFormat, boolean excluded, boolean copyExecutable, boolean readOnly) throws GitException {
      RevisionKind kind;
      if (treeRef == TreeRef.INDEX) {
         kind = RevisionKind.INDEX;
      } else if (treeRef == TreeRef.DEFAULT_REF) {
         kind = RevisionKind.HEAD;
      } else {
         kind = RevisionKind.ofCommit(treeRef.getCommitId());
      }

      return materializeRevision(new RevisionSide(kind, path, required), client, dateFormat, excluded, copyExecutable, readOnly);
   }

   /**
    * Returns the line ending to apply when writing text content, or null for no conversion.
    */
   @Nullable
   public static EolValue detectLineEnding(FsPath path, TreeRef treeRef, Path file, Repository6 repository) throws IOException, GitException {
      GitAttributes attributes;
      if (treeRef == TreeRef.INDEX) {
         attributes = GitAttributes.forWorkTree(path, repository);
      } else if (treeRef == TreeRef.DEFAULT_REF) {
         attributes = GitAttributes.forCommit(path, repository.getRequiredHead(), repository);
      } else {
         // For other refs, attributes are loaded only when the ref carries a commit id; otherwise
         // null attributes are passed to the detector.
         attributes = treeRef.getCommitId() != null ? GitAttributes.forCommit(path, repository.getRequiredHead(), repository) : null;
      }

      LineEndingType lineEnding = TextFileSupport.detectLineSeparators(path, InputStreamSource.fromPath(file), attributes, GitConfig.load(repository.getGitDir(), repository.getFileSystem()));
      // Any detected type other than UNIX or WINDOWS leaves eol null, so writeVersion copies the
      // lines unchanged.
      EolValue eol = null;
      if (lineEnding == LineEndingType.UNIX) {
         eol = EolValue.LF;
      } else if (lineEnding == LineEndingType.WINDOWS) {
         eol = EolValue.CRLF;
      }

      return eol;
   }

   /**
    * Opening the stream creates or truncates target before anything is read. The content is read
    * twice: once to classify it as binary, and once to copy it.
    */
   public static void writeVersion(@NotNull FsPath path, @NotNull TreeRef treeRef, @NotNull Path target, @NotNull GitCatFilter catFilter, @Nullable DateFormat dateFormat, boolean applyFilters, boolean copyExecutable) throws IOException, GitException {
      try (OutputStream output = Files.newOutputStream(target)) {
         // The first read only evaluates GitRepository::isBinary. Binary content is then copied
         // byte for byte, with no line-ending change and no submodule check.
         if (Boolean.TRUE.equals(catFilter.readContent(path, treeRef, applyFilters, GitRepository::isBinary))) {
            catFilter.readContent(path, treeRef, applyFilters, ContentStreamSource.fromReader(input -> {
               FileUtils2.copyStream(input, output);
               return null;
            }));
         } else {
            // The line ending is computed before the submodule check, but only the plain-file
            // branch uses it.
            EolValue eol = detectLineEnding(path, treeRef, target, catFilter.getRepository5());
            EntryKind kind = catFilter.getStatus(path, treeRef);
            // A submodule entry has no blob to copy, so a text description built by SubmoduleText
            // is written in its place.
            if (kind == EntryKind.SUBMODULE) {
               FileUtils2.copyStream(SubmoduleText.create(path, treeRef, dateFormat, catFilter), output);
            } else {
               catFilter.readContent(path, treeRef, applyFilters, ContentStreamSource.fromReader(input -> {
                  FileUtils2.copyStream(eol != null ? EolCheckout.filterEols(input, eol) : input, output);
                  return null;
               }));
            }
         }
      }

      // The executable bit is set only after the stream is closed, and only when the caller asks
      // for it, the file system supports POSIX permissions, and the stored mode is
      // EXECUTABLE_FILE.
      if (copyExecutable && FileSystemUtil.isPosixSupported() && catFilter.getModeOrNull(path, treeRef) == GitFileMode.EXECUTABLE_FILE) {
         FileSystemUtil.setExecutable(target, true);
      }

   }

   /**
    * Package-private: CompareRequestQueue builds these with a callback that frees its in-progress
    * entries.
    */
   CompareFilesTask(@NotNull List<Pair2<RevisionSide, RevisionSide>> comparisons, DiffService textSupport, RepoPaths compareOptions, boolean ignoreWhitespace, RepositoryClientFactory environmentFactory, @NotNull DateFormatProvider dateFormats, @NotNull EdtExecutor executor, @NotNull Runnable onFinished) {
      super(executor);
      this.comparisons = comparisons;
      this.textSupport = textSupport;
      this.compareOptions = compareOptions;
      this.ignoreWhitespace = ignoreWhitespace;
      this.environmentFactory = environmentFactory;
      this.dateFormats = dateFormats;
      this.onFinished = onFinished;
   }

   /**
    * One RepositoryClient serves all pairs and is closed when the method leaves. All file export
    * happens here, off the EDT, and only the returned task touches the EDT.
    */
   @Override
   protected EdtTask runWithMonitor(@NotNull ProgressSink progress, @NotNull Flag cancelFlag, @NotNull ShellScope scope) throws GitException {
      DateFormat dateFormat = this.dateFormats.getDateFormat();

      try (RepositoryClient client = this.environmentFactory.createClientEnvironment(this.compareOptions)) {
         ArrayList tasks = new ArrayList();
         Iterator iterator = this.comparisons.iterator();

         while(iterator.hasNext()) {
            Pair2 comparison = (Pair2)iterator.next();
            RevisionSide left = (RevisionSide)comparison.first;
            RevisionSide right = (RevisionSide)comparison.second;
            // A pair with both sides null breaks this rule; every later branch assumes at least
            // one side.
            Assertions.assertTrue(left != null || right != null);
            RevisionKind leftKind = left != null ? left.getKind() : null;
            RevisionKind rightKind = right != null ? right.getKind() : null;
            // Right label: "Working Tree" unless the left side is also the working tree, then
            // "Index" or "HEAD". A commit on the right gets no label.
            boolean rightIsWorkingTree = rightKind == RevisionKind.WORKING_TREE;
            String rightLabel;
            if (rightIsWorkingTree) {
               rightLabel = leftKind == RevisionKind.WORKING_TREE ? null : "Working Tree";
            } else if (rightKind == RevisionKind.INDEX) {
               rightLabel = "Index";
            } else if (rightKind == RevisionKind.HEAD) {
               rightLabel = "HEAD";
            } else {
               rightLabel = null;
            }

            // Left label: "Index" or "HEAD". A commit gets its abbreviated id when the right is
            // the working tree, and "Before" when the right is absent or at the same path.
            // Example: left is commit c at a.txt and right is the index at a.txt, so left is
            // "Before" and right is "Index".
            String leftLabel;
            if (leftKind == RevisionKind.INDEX) {
               leftLabel = "Index";
            } else if (leftKind == RevisionKind.HEAD) {
               leftLabel = "HEAD";
            } else if (leftKind != null && leftKind.getCommitId() != null && rightIsWorkingTree) {
               leftLabel = ObjectIds.abbreviate(leftKind.getCommitId());
            } else if (leftKind != null && leftKind.getCommitId() != null && (right == null || Objects.equals(left.getPath(), right.getPath()))) {
               leftLabel = "Before";
            } else {
               leftLabel = null;
            }

            // The name comes from the right side when it exists, so for a rename the new name
            // decides exclusion and inclusion.
            String fileName = right != null ? right.getPath().getName() : Assertions.requireNotNull(left).getPath().getName();
            boolean excluded = this.textSupport.isExcludedPath(fileName);
            CompareSideInput leftSide = this.createDiffSide(left, right, dateFormat, leftLabel, excluded, false, client);
            // The working-tree flag is true only for the right side, and only when that side is
            // the working tree; the left side always gets false.
            CompareSideInput rightSide = this.createDiffSide(right, left, dateFormat, rightLabel, excluded, rightIsWorkingTree, client);
            CompareSideInput baseSide = null;
            // A base side is built only for paths DiffService marks as included; otherwise null is
            // passed as the base.
            if (this.textSupport.isIncludedPath(fileName)) {
               baseSide = this.createMergeBaseDiff(left, right, dateFormat, excluded, leftSide, rightSide, client);
            }

            String title;
            // With one path the title is the right side's title, such as "a.txt (Index)". With two
            // paths it is "[old] - [new]".
            if (left == null || right == null || Objects.equals(left.getPath(), right.getPath())) {
               title = rightSide.getTitle();
            } else {
               title = "[" + left.getPath().toRelativeString() + "] - [" + right.getPath().toRelativeString() + "]";
            }

            // DiffService may return null for a pair, and that pair is dropped.
            EdtTask task = this.textSupport.compareFiles(leftSide, rightSide, baseSide, title, this.ignoreWhitespace, scope);
            if (task != null) {
               tasks.add(task);
            }
         }

         // Runs the collected tasks in list order, which is the order of the input pairs.
         return (edtScope) -> {
            Iterator taskIterator = tasks.iterator();

            while(taskIterator.hasNext()) {
               EdtTask task = (EdtTask)taskIterator.next();
               task.runInEdt(edtScope);
            }

         };
      } finally {
         // This runs before the returned EDT task is executed, so pairs are released from the
         // queue once their inputs exist, not once their diff windows are open.
         if (this.onFinished != null) {
            this.onFinished.run();
         }

      }
   }

   /**
    * Chooses the base input for a three-way view. If either side lacks a commit id, because it is
    * the index, HEAD, the working tree or absent, the existing input of the other side is reused.
    * Only two commits lead to a search.
    */
   @NotNull
   private CompareSideInput createMergeBaseDiff(@Nullable RevisionSide left, @Nullable RevisionSide right, DateFormat dateFormat, boolean excluded, CompareSideInput leftSide, CompareSideInput rightSide, RepositoryClient client) throws GitException {
      Sha1Digest rightCommit = right != null ? right.getKind().getCommitId() : null;
      Sha1Digest leftCommit = left != null ? left.getKind().getCommitId() : null;
      if (rightCommit == null) {
         return leftSide;
      } else if (leftCommit == null) {
         return rightSide;
      } else {
         // The first element of the list from RenamePathWalker.listRenames is used as the base; an
         // empty list fails the whole comparison.
         List candidates = RenamePathWalker.listRenames(leftCommit, rightCommit, client.openRepository().getHandle(), Flag.NONE);
         if (candidates.isEmpty()) {
            throw new GitException("Could not determine merge base between '" + leftCommit + "' and '" + rightCommit + "'");
         } else {
            // The base is always exported at the left side's path, so for a rename the old path is
            // read at the base commit.
            FsPath path = left.getPath();
            String displayName = path.toRelativeString();
            Sha1Digest base = (Sha1Digest)candidates.getFirst();
            // If the base is one of the two commits, that side's input is reused rather than
            // exporting the same revision twice. Example: left is commit A, right is commit B, and
            // the first result is A, so leftSide is returned.
            if (base.equals(leftCommit)) {
               return leftSide;
            } else if (base.equals(rightCommit)) {
               return rightSide;
            } else {
               // The base export is not required, so a path missing at the base commit gives a
               // file that was created but not written, rather than an error.
               Path baseFile = materializeRevision(RevisionSide.ofCommit(base, path, false), client, dateFormat, excluded, false, true);
               ChangedEvent event = new ChangedEvent(this.compareOptions, path);
               return CompareSideInput.create(path, displayName, baseFile, event.getPath(), displayName + " (Base)", this.textSupport.createTextFileSupport(event, true, false));
            }
         }
      }
   }

   /**
    * Builds one side of a comparison. A missing side borrows the other side's path for its name,
    * its event and its text settings.
    */
   @NotNull
   private CompareSideInput createDiffSide(@Nullable RevisionSide side, @Nullable RevisionSide otherSide, DateFormat dateFormat, @Nullable String label, boolean excluded, boolean otherIsWorkingTree, RepositoryClient client) throws GitException {
      FsPath otherPath = otherSide != null ? otherSide.getPath() : null;
      FsPath ownPath = side != null ? side.getPath() : null;
      // Both paths being null breaks the rule that a pair has at least one side, and the assertion
      // fails.
      FsPath path = Assertions.requireNotNull(ownPath != null ? ownPath : otherPath);
      String displayName = ownPath != null ? ownPath.toRelativeString() : Assertions.requireNotNull(otherPath).toRelativeString();
      ChangedEvent event = new ChangedEvent(this.compareOptions, path);
      Path filePath = event.getPath();
      String title = displayName + (label != null ? " (" + label + ")" : "");
      // An absent side is shown through a temp path that is created and then deleted at once, so
      // the diff sees a file that does not exist.
      if (side == null) {
         try {
            Path emptyFile = createTempPath(Assertions.requireNotNull(otherSide).getPath(), (String)null);
            PathUtils.deleteFile(emptyFile);
            return CompareSideInput.create(path, displayName, emptyFile, filePath, title, this.textSupport.createTextFileSupport(event, false, otherIsWorkingTree));
         } catch (IOException e) {
            throw new GitException(e);
         }
      } else if (side.getKind() == RevisionKind.WORKING_TREE) {
         // The working tree is not exported: the input points at the real file from the event,
         // with a TempFileSaver built on the text support.
         TextFileSupport fileSupport = this.textSupport.createTextFileSupport(event, true, otherIsWorkingTree);
         return CompareSideInput.createWithContent(path, displayName, filePath, title, new TempFileSaver(filePath, fileSupport, fileSupport), fileSupport, client, event, dateFormat);
      } else {
         // Every other kind is exported to a read-only temp file without the executable bit.
         return CompareSideInput.create(path, displayName, materializeRevision(side, client, dateFormat, excluded, false, true), filePath, title, this.textSupport.createTextFileSupport(event, true, otherIsWorkingTree));
      }
   }

   /**
    * Writes one index, HEAD or commit revision of a path to a new temp file and returns that file.
    * Callers must never pass the working tree, which has no stored revision.
    */
   private static Path materializeRevision(@NotNull RevisionSide side, RepositoryClient client, @Nullable DateFormat dateFormat, boolean excluded, boolean copyExecutable, boolean readOnly) throws GitException {
      RevisionKind kind = side.getKind();
      FsPath path = side.getPath();
      if (kind == RevisionKind.WORKING_TREE) {
         throw new BugException();
      } else {
         // The suffix goes into the temp file name: "index", "HEAD" or the full hex commit id.
         String suffix;
         TreeRef treeRef;
         if (kind == RevisionKind.INDEX) {
            treeRef = TreeRef.INDEX;
            suffix = "index";
         } else if (kind == RevisionKind.HEAD) {
            treeRef = TreeRef.DEFAULT_REF;
            suffix = "HEAD";
         } else {
            Sha1Digest commitId = Assertions.requireNotNull(kind.getCommitId());
            treeRef = TreeRef.ofCommit(commitId);
            suffix = commitId.toHexString();
         }

         try {
            Path target = createTempPath(path, suffix);
            boolean applyFilters = CompareSideInput.shouldApplyGitFilters(excluded);
            // The argument to createCatFilter is passed as it stands.
            GitCatFilter catFilter = client.createCatFilter(2);
            // When the path does not exist in the tree, a required side fails. An optional side
            // falls through and returns the temp file exactly as createTempPath made it.
            if (!catFilter.isFilterable(path, treeRef)) {
               if (side.isRequired()) {
                  throw new GitException("File '" + path + "' does not exist in '" + treeRef.getDisplayName() + "'.");
               }
            } else {
               writeVersion(path, treeRef, target, catFilter, dateFormat, applyFilters, copyExecutable);
            }

            // Read-only is applied whether or not content was written.
            if (readOnly) {
               FileUtils2.makeReadOnly(target, LOG);
            }

            return target;
         } catch (IOException e) {
            throw new GitException("Could not read " + kind + " for '" + path + "'.", e);
         }
      }
   }

   /**
    * Builds a temp file name from the file name and the suffix so the user can see which revision
    * a file holds. Example: "Foo.java" with "HEAD" gives prefix "compare_Foo-HEAD-_" and suffix
    * "_.java". "archive.tar.gz" splits at the last dot, giving "archive.tar" and ".gz".
    */
   @NotNull
   private static Path createTempPath(@NotNull FsPath path, @Nullable String suffix) throws IOException {
      String fileName = path.getName();
      int extensionIndex = fileName.lastIndexOf(46);
      // a leading dot does not start an extension
      if (extensionIndex == 0) {
         // Example: ".gitignore" has its dot at index 0, so the whole name becomes the prefix and
         // the extension is empty.
         extensionIndex = -1;
      }

      String prefix = (extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName) + "-";
      if (suffix != null) {
         prefix = prefix + suffix + "-";
      }

      String extension = extensionIndex > 0 ? fileName.substring(extensionIndex) : "";
      // Both strings go to the application temp directory's createTempFile, so the name keeps the
      // original extension.
      return AppContext.getTempDir().createTempFile("compare_" + prefix + "_", "_" + extension);
   }
}
