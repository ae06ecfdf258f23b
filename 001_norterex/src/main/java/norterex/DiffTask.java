/*
 * Reads two revisions of one file in the background, works out the change hunks between them, and
 * hands lines, hunks and file refs to a DiffExecutor as one RevisionDiffResult. Either side may be
 * absent, in which case its lines and ref are null. The repository session is opened for the
 * task's duration and closed by try-with-resources. The cancellation flag is checked before
 * reading starts and again before the result is submitted. I/O and Git failures are logged and
 * reported instead of being thrown.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffTask implements StoppableTask {

    private static final Logger2 log = Log.getLogger("deepgit.model.fileContent");

    @NotNull
    private final FilePath session;

    @NotNull
    private final Charset charset;
    @NotNull
    private final OriginPolicy repositoryProvider;
    @NotNull
    private final ContentReaderConfig diffOptions;
    @NotNull
    private final FileDiff target;
    private final DiffExecutor diffExecutor;
    private final ShellScope errorReporter;

    private final CheckoutParams leftSpec;
    private final CheckoutParams rightSpec;
    private final ChangeHunks baseSelection;

    public DiffTask(@NotNull FileDiff target, @Nullable CheckoutParams leftSpec, @Nullable CheckoutParams rightSpec, @Nullable ChangeHunks baseSelection,
                    @NotNull FilePath session,
                    @NotNull Charset charset, @NotNull OriginPolicy repositoryProvider, @NotNull ContentReaderConfig diffOptions,
                    DiffExecutor diffExecutor, ShellScope errorReporter) {
        // The base selection is oriented opposite to the specs: its old file must equal the right
        // spec and its new file the left spec, when both are given.
        Assertions.assertTrue(rightSpec == null || baseSelection == null || rightSpec.equals(baseSelection.getOldFile()));
        Assertions.assertTrue(leftSpec == null || baseSelection == null || leftSpec.equals(baseSelection.getNewFile()));

        this.target = target;
        this.leftSpec = leftSpec;
        this.rightSpec = rightSpec;
        this.baseSelection = baseSelection;
        this.session = session;
        this.charset = charset;
        this.diffOptions = diffOptions;
        this.repositoryProvider = repositoryProvider;
        this.diffExecutor = diffExecutor;
        this.errorReporter = errorReporter;
    }

    @Override
    public String getName() {
        return "Diff";
    }

    @Override
    public void run2( @NotNull Flag flag) throws CancelledException4 {
        TreeChecker treeChecker = repositoryProvider.createChecker(session.getRootPath(), errorReporter);

        try (FileSession openedRepository = new FileSession(session, repositoryProvider, treeChecker)) {
            // Cancellation is checked only after the session has opened, so a cancel that is
            // already pending still pays that setup cost.
            CancelledException4.throwIfRaised(flag);

            FileContent fileContent = openedRepository.getContent();
            ByteLineSplitter lineReader = new ByteLineSplitter( false);

            RepositoryRef leftFile = leftSpec != null ?
                    new RepositoryRef(fileContent.readCommit(leftSpec.getCommitId()), leftSpec.getPath()) : null;
            RepositoryRef rightFile = rightSpec != null ?
                    new RepositoryRef(fileContent.readCommit(rightSpec.getCommitId()), rightSpec.getPath()) : null;

            // Lines are read per side on their own; a null here means either no spec or no
            // readable content.
            List<String> leftLines = leftSpec != null ? readLines(leftSpec, fileContent, charset, lineReader) : null;
            List<String> rightLines = rightSpec != null ? readLines(rightSpec, fileContent, charset, lineReader) : null;

            ChangeHunks modifications = baseSelection;
            // Hunks are recomputed only for two differing revisions of a non-binary file; in every
            // other case the supplied base selection, possibly null, is passed on unchanged.
            if (leftSpec != null && rightSpec != null && !Objects.equals(leftSpec, rightSpec) && !target.isBinary())
            {
                modifications = ModificationsPopulator.buildChange(leftSpec, rightSpec, fileContent, diffOptions, true, lineReader);
            }

            CancelledException4.throwIfRaised(flag);

            // The lambda needs an effectively final variable, and modifications may be reassigned
            // above.
            final ChangeHunks finalModifications = modifications;
            // The result is built inside the lambda, so it is created only when the submission
            // runs.
            BlameModel.runOrDispatch(() -> diffExecutor.submit(target,
                    new RevisionDiffResult(leftLines, rightLines, finalModifications, leftFile, rightFile)),
                    diffExecutor, false
            );
        } catch (IOException e) {
            // Git and I/O errors get identical handling: logged, then reported without rethrowing,
            // so no result is submitted for this diff.
            log.error(e.getMessage(), e);
            ExceptionReporter.report(e, false, errorReporter);
        } catch (GitException e) {
            log.error(e.getMessage(), e);
            ExceptionReporter.report(e, false, errorReporter);
        }
    }

    /**
     * Chooses how to read a side: a path with modifications at that commit is parsed through the
     * file-details path, otherwise raw content is split and decoded. Only the raw path can return
     * null.
     */
    @Nullable
    private static List<String> readLines(CheckoutParams revisionConfig, FileContent fileContent, Charset defaultCharset, ByteLineSplitter lineReader)
            throws IOException, GitException {
        FsPath path = revisionConfig.getPath();
        Sha1Digest commitId = revisionConfig.getCommitId();

        Commit2 commit = fileContent.getRepository().readTree(commitId);
        boolean hasModifications = ModificationsPopulator.hasModifications(path, commitId, fileContent);

        if (hasModifications)
            return parseLines(commit, path, fileContent.getRepository());
        else {
            NullablePair<LineList, Charset> content = ByteLineSplitter.readContent(revisionConfig, fileContent, lineReader);
            if (content == null)
                return null;

            LineList lines = content.first;
            // A charset detected while reading wins over the configured one.
            Charset charset = content.second != null ? content.second : defaultCharset;
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < lines.size(); i++)
                result.add(new String(lines.get(i).getBytes(), charset));
            return result;
        }
    }

    /**
     * Feeds the file through FileComparisonDetails with a collector that records any GitException
     * in a shared holder.
     */
    @NotNull
    private static List<String> parseLines(@NotNull Commit2 commit, @NotNull FsPath path, @NotNull GitRepository repository)
            throws IOException {
        ArrayList<String> result = new ArrayList<String>();

        ObjectHolder<GitException> exceptionHolder = new ObjectHolder<GitException>();
        ParseResultCollector resultCollector = new ParseResultCollector(path, commit, repository, exceptionHolder);
        FileComparisonDetails.appendFileDetails(new FileContentState(), result, resultCollector);

        // The holder is checked after appendFileDetails returns, so a recorded GitException still
        // reaches callers as an IOException even when that call returned normally.
        GitException exception = exceptionHolder.getValue();
        if (exception != null)
            throw new IOException(exception);

        return result;
    }

}
