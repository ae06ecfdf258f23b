package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects a commit's file changes against its first parent, with line hunks, and reports progress
 * and the result to the callback on the UI thread.
 */
class ModificationsPopulator implements Task2 {
    private final static Logger2 logger = Log.getLogger("deepgit.model.commitChanges");

    private final FilePath path;
    private final Sha1Digest commitId;
    private final Calculator calculator;
    private final ChangeOptions2 options;
    private final SessionFactory sessionFactory;
    final ChangeCallback callback;
    private final UiDispatcher uiExecutor;
    private final ShellScope context;

    public static boolean hasModifications(FsPath repoPath, Sha1Digest commitId, BlameSession session) throws GitException {
        Repository5 reader = session.getRepository();
        CommitData data = reader.readTree(commitId);
        // readFile may give null, which counts as false; the result is the binary check of the
        // file.
        return Boolean.TRUE.equals(Repository5.readFile(repoPath, data, reader, stream -> Repository5.isBinary(stream)));
    }

    @Nullable
    public static Change buildChange(@NotNull CheckoutParams before, @NotNull CheckoutParams after, BlameSession session, ChangeOptions2 options, boolean renamed, ChangeContext context) throws IOException, GitException {
        Pair newBytes = ChangeContext.readContent(after, session, context);
        Pair oldBytes = ChangeContext.readContent(before, session, context);
        // If either side cannot be read, no change is built.
        if (newBytes == null || oldBytes == null)
            return null;
        try {
            LineDiffSettings comparison = options.source.getLineDiffSettings();
            DocumentModel oldLines = readLines((LineBytes) oldBytes.first, options.charset);
            DocumentModel newLines = readLines((LineBytes) newBytes.first, options.charset);
            List cumulative = CancellableProgress.of(oldLines, newLines, comparison, false, true).buildBlocks();
            // Lines are aligned only for renames; otherwise the mapper stays null.
            BranchPair comparisons = renamed ? diffLines(oldLines, newLines, cumulative, options.source, CancelCheck.NONE) : null;
            return new Change(cumulative, after, before, comparisons != null ? (AlignmentMapper) comparisons.second : null);
        } catch (CancelledException ex) {
            // CancelCheck.NONE never cancels, so a cancel here is unexpected.
            throw new BugException(ex);
        }
    }

    @NotNull
    public static BranchPair diffTexts(List oldLines, List newLines, List mapping, ComparisonSettings settings, CancelCheck cancelCheck) throws CancelledException {
        return diffLines(toLines(oldLines), toLines(newLines), mapping, settings, cancelCheck);
    }

    public ModificationsPopulator(@NotNull FilePath path, @NotNull Sha1Digest commitId, @Nullable Calculator calculator, ChangeOptions2 options, @NotNull SessionFactory sessionFactory, @NotNull ChangeCallback callback, @NotNull UiDispatcher uiExecutor, @NotNull ShellScope context) {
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
    public void run2(@NotNull Flag monitor) throws CancelledException2 {
        // onBegin is posted before any work, so onComplete or an error report always follows it.
        GraphModel.invokeOnUi(() -> callback.onBegin(), uiExecutor, false);
        TreeChecker checker = sessionFactory.checkerFor(path.getRootPath(), context);
        try (FileSession session = new FileSession(path, sessionFactory, checker); ) {
            CancelledException2.throwIfRaised(monitor);
            AbstractGraphCache graph = NodeCacheRegistry.getInstance().getCommitIndex(session.getBlameSession().getRepository().getLayout());
            IntCounter counter = new IntCounter();
            final ProgressCounter progress = new ProgressCounter(this, 100, false, false, counter);
            ChangeContext completion = new ChangeContext(false);
            List changes;
            List revisions;
            try {
                changes = new ArrayList();
                List<ChangeEntry> raw = collectChanges(commitId, session.getBlameSession(), monitor);
                for (ChangeEntry entry : raw) {
                    CancelledException2.throwIfRaised(monitor);
                    ChangeEntry completed;
                    if (entry.isBinary()) {
                        CheckoutParams data = entry.getOldFile();
                        // Binary entries get no hunks: an empty change if an old file exists,
                        // otherwise none.
                        completed = ChangeEntry.withHunks(entry, data != null ? new Change(Collections.emptyList(), entry.getFile(), data, null) : null);
                    } else {
                        completed = populateChange(entry, session.getBlameSession(), options, completion);
                    }
                    changes.add(completed);
                    counter.increment();
                    progress.requestRun();
                }
                // Without a calculator the revision list is empty, not null.
                if (calculator != null) {
                    revisions = calculator.calculate(changes, session, graph, () -> {
                        counter.increment();
                        progress.requestRun();
                    }, monitor);
                } else {
                    revisions = new ArrayList();
                }
                CancelledException2.throwIfRaised(monitor);
            } finally {
                counter.setValue(0);
                progress.clearQueued();
                progress.postForceRun();
            }
            GraphModel.invokeOnUi(() -> callback.onComplete(changes, revisions), uiExecutor, false);
        } catch (CancelException ignored) {
        } catch (GitException ex) {
            logger.error(ex.getMessage(), ex);
            ExceptionReporter.report(ex, true, context);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            ExceptionReporter.report(e, true, context);
        }
    }

    private List collectChanges(Sha1Digest commitId, BlameSession session, Flag monitor) throws GitException {
        List changes = new ArrayList();
        List parents = session.readCommitEntry(commitId).getParents();
        new TreeWalker2(session, true, false)
                .walk(parents.size() > 0 ? Collections.singletonList((Sha1Digest) parents.getFirst()) : Collections.emptyList(), commitId,
                        new ChangeCollector(this, commitId, session, changes, monitor));
        return changes;
    }

    @NotNull
    private static BranchPair diffLines(DocumentModel oldLines, DocumentModel newLines, List mapping, ComparisonSettings settings, CancelCheck cancelCheck) throws CancelledException {
        List spans = CancellableProgress.toRanges(mapping);
        return BlockAligner.compareBlocks(oldLines, newLines, CompareMode.None, spans, new HashSet(), settings, false, true, cancelCheck);
    }

    @NotNull
    private static ChangeEntry populateChange(ChangeEntry entry, BlameSession session, ChangeOptions2 options, ChangeContext context) throws IOException, GitException {
        RepositoryRef data = entry.getRenamedFrom();
        // New files and merged entries carry no hunks.
        if (data == null || entry.isMerged()) {
            return ChangeEntry.withHunks(entry, null);
        }
        return ChangeEntry.withHunks(entry, buildChange(data.getKey(), entry.getFile(), session, options, false, context));
    }

    @NotNull
    private static DocumentModel toLines(List list) {
        List results = new ArrayList(list.size());
        for (String line : (List<String>) list) {
            // Input lines must carry no line break; a single "\n" is added, so "a" becomes "a\n".
            Assertions.assertTrue(!line.endsWith("\r") && !line.endsWith("\n"));
            results.add(line + "\n");
        }
        return DocumentModel.fromList(results);
    }

    @NotNull
    private static DocumentModel readLines(LineBytes bytes, Charset charset) {
        int size = bytes.size();
        List lines = new ArrayList(size);
        for (int i = 0; i < size; ++i) {
            LineContent line = bytes.get(i);
            String result = new String(line.getBytes(), charset);
            // Decoded lines must be free of line endings, since each gets exactly one "\n".
            Assertions.assertTrue(!result.endsWith("\r") && !result.endsWith("\n"));
            lines.add(result + "\n");
        }
        return DocumentModel.fromList(lines);
    }
}
