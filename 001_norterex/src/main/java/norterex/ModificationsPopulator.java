/*
 * Computes the file changes of one commit as a cancellable background task and reports them to a
 * ComparisonListener on the UI executor. run2 signals begin, opens a file session and diffs the
 * commit against its first parent. It then fills in hunks for each changed file, lets an optional
 * ChangeCalculator derive a revision list, and finally hands both lists to onComplete. A shared
 * IntCounter feeds a ProgressCounter, which reports progress while files and calculator steps are
 * processed. The static helpers read two revisions of a file, decode and split their lines, and
 * build block and line-level diffs.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModificationsPopulator implements StoppableTask {
    private final static Logger2 logger = Log.getLogger("deepgit.model.commitChanges");

    private final FilePath path;
    private final Sha1Digest commitId;
    private final ChangeCalculator calculator;
    private final ContentReaderConfig options;
    private final OriginPolicy sessionFactory;
    final ComparisonListener callback;
    private final DisposalCondition uiExecutor;
    private final ShellScope context;

    /**
     * Reads the file at repoPath in the commit's tree and returns what GitRepository.isBinary says
     * about its stream. Any result other than Boolean.TRUE, including null, gives false.
     */
    public static boolean hasModifications(FsPath repoPath, Sha1Digest commitId, FileContent session) throws GitException {
        GitRepository reader = session.getRepository();
        Commit2 data = reader.readTree(commitId);
        return Boolean.TRUE.equals(GitRepository.readFile(repoPath, data, reader, stream -> GitRepository.isBinary(stream)));
    }

    @Nullable
    public static ChangeHunks buildChange(@NotNull CheckoutParams before, @NotNull CheckoutParams after, FileContent session, ContentReaderConfig options, boolean renamed, ByteLineSplitter context) throws IOException, GitException {
        NullablePair newBytes = ByteLineSplitter.readContent(after, session, context);
        NullablePair oldBytes = ByteLineSplitter.readContent(before, session, context);
        // If either side cannot be read, the method returns null rather than a partial diff.
        if (newBytes == null || oldBytes == null)
            return null;
        try {
            WhitespaceNormalizer comparison = options.source.toComparisonSettings();
            TextLines oldLines = readLines((LineList) oldBytes.first, options.charset);
            TextLines newLines = readLines((LineList) newBytes.first, options.charset);
            // Builds a block diff over the decoded lines; line-level comparisons are added only
            // for renamed files.
            List cumulative = BlockDiffer.of(oldLines, newLines, comparison, false, true).buildBlocks();
            Pair comparisons = renamed ? diffLines(oldLines, newLines, cumulative, options.source, CancellationChecker.NONE) : null;
            return new ChangeHunks(cumulative, after, before, comparisons != null ? (DiffBlockApplier) comparisons.second : null);
        } catch (DiffCancelledException ex) {
            // CancellationChecker.NONE is used above, so cancellation cannot occur here and is
            // treated as a bug.
            throw new BugException(ex);
        }
    }

    @NotNull
    public static Pair diffTexts(List oldLines, List newLines, List mapping, LineCompareOptions settings, CancellationChecker cancelCheck) throws DiffCancelledException {
        // Lines must arrive without terminators; toLines asserts this and appends one to each.
        return diffLines(toLines(oldLines), toLines(newLines), mapping, settings, cancelCheck);
    }

    public ModificationsPopulator(@NotNull FilePath path, @NotNull Sha1Digest commitId, @Nullable ChangeCalculator calculator, ContentReaderConfig options, @NotNull OriginPolicy sessionFactory, @NotNull ComparisonListener callback, @NotNull DisposalCondition uiExecutor, @NotNull ShellScope context) {
        this.path = path;
        this.commitId = commitId;
        this.calculator = calculator;
        this.options = options;
        this.sessionFactory = sessionFactory;
        this.callback = callback;
        this.uiExecutor = uiExecutor;
        this.context = context;
    }

    @Override
    public String getName() {
        return "Populate-Modifications";
    }

    @Override
    public void run2(@NotNull Flag monitor) throws CancelledException4 {
        // Begin is dispatched before the session opens, so the listener receives it even when
        // opening fails.
        BlameModel.runOrDispatch(() -> callback.onBegin(), uiExecutor, false);
        TreeChecker checker = sessionFactory.createChecker(path.getRootPath(), context);
        try (FileSession session = new FileSession(path, sessionFactory, checker); ) {
            CancelledException4.throwIfRaised(monitor);
            NodeCache graph = NodeCacheRegistry.getInstance().getCommitIndex(session.getContent().getRepository().getLayout());
            IntCounter counter = new IntCounter();
            final ProgressCounter progress = new ProgressCounter(this, 100, false, false, counter);
            ByteLineSplitter completion = new ByteLineSplitter(false);
            List changes;
            List revisions;
            try {
                changes = new ArrayList();
                List<FileDiff> raw = collectChanges(commitId, session.getContent(), monitor);
                for (FileDiff entry : raw) {
                    CancelledException4.throwIfRaised(monitor);
                    FileDiff completed;
                    if (entry.isBinary()) {
                        CheckoutParams data = entry.getOldFile();
                        // A binary entry gets an empty hunk list when getOldFile returns a value,
                        // and null hunks when it returns null.
                        completed = FileDiff.withHunks(entry, data != null ? new ChangeHunks(Collections.emptyList(), entry.getFile(), data, null) : null);
                    } else {
                        completed = populateChange(entry, session.getContent(), options, completion);
                    }
                    changes.add(completed);
                    counter.increment();
                    progress.requestRun();
                }
                if (calculator != null) {
                    // The calculator's step callback increments the same counter as the file loop,
                    // so progress keeps rising across both phases.
                    revisions = calculator.calculate(changes, session, graph, () -> {
                        counter.increment();
                        progress.requestRun();
                    }, monitor);
                } else {
                    revisions = new ArrayList();
                }
                CancelledException4.throwIfRaised(monitor);
            } finally {
                // Runs on success and on cancellation alike: the counter drops to 0, queued runs
                // are cleared, and a forced run is posted that reads the reset value.
                counter.setValue(0);
                progress.clearQueued();
                progress.postForceRun();
            }
            // Reached only when no exception escaped, so a cancellation or a failure never calls
            // onComplete.
            BlameModel.runOrDispatch(() -> callback.onComplete(changes, revisions), uiExecutor, false);
        } catch (CancelException | Cancellation ignored) {
        } catch (GitException ex) {
            logger.error(ex.getMessage(), ex);
            ExceptionReporter.report(ex, true, context);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            ExceptionReporter.report(e, true, context);
        }
    }

    private List collectChanges(Sha1Digest commitId, FileContent session, Flag monitor) throws GitException {
        List changes = new ArrayList();
        List parents = session.readCommit(commitId).getParents();
        // Only the first parent is compared; a commit without parents is walked against an empty
        // list.
        new TreeDiffWalker(session, true, false)
                .walk(parents.size() > 0 ? Collections.singletonList((Sha1Digest) parents.getFirst()) : Collections.emptyList(), commitId,
                        new ChangeCollector(this, commitId, session, changes, monitor));
        return changes;
    }

    @NotNull
    private static Pair diffLines(TextLines oldLines, TextLines newLines, List mapping, LineCompareOptions settings, CancellationChecker cancelCheck) throws DiffCancelledException {
        List spans = BlockDiffer.toRanges(mapping);
        return CompareBlockBuilder.compareBlocks(oldLines, newLines, Language.None, spans, new HashSet(), settings, false, true, cancelCheck);
    }

    @NotNull
    private static FileDiff populateChange(FileDiff entry, FileContent session, ContentReaderConfig options, ByteLineSplitter context) throws IOException, GitException {
        RepositoryRef data = entry.getRenamedFrom();
        // No hunks are computed when the entry has no renamed-from reference or is merged.
        if (data == null || entry.isMerged()) {
            return FileDiff.withHunks(entry, null);
        }
        // renamed is false here, so only block diffs are built, without line-level comparisons.
        return FileDiff.withHunks(entry, buildChange(data.getKey(), entry.getFile(), session, options, false, context));
    }

    @NotNull
    private static TextLines toLines(List list) {
        List results = new ArrayList(list.size());
        for (String line : (List<String>) list) {
            // Each line gets a newline appended so every entry ends the same way; for example, abc
            // becomes abc followed by a newline.
            Assertions.assertTrue(!line.endsWith("\r") && !line.endsWith("\n"));
            results.add(line + "\n");
        }
        return TextLines.fromList(results);
    }

    @NotNull
    private static TextLines readLines(LineList bytes, Charset charset) {
        int size = bytes.size();
        List lines = new ArrayList(size);
        for (int i = 0; i < size; ++i) {
            Line line = bytes.get(i);
            // The bytes are decoded with the configured charset before the newline is appended, as
            // in toLines.
            String result = new String(line.getBytes(), charset);
            Assertions.assertTrue(!result.endsWith("\r") && !result.endsWith("\n"));
            lines.add(result + "\n");
        }
        return TextLines.fromList(lines);
    }
}
