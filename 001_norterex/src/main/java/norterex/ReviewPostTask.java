/*
 * Review action that posts one comment. The constructor keeps the target digest, the message and
 * an optional line and path. performReview later builds a ReviewNotesService on the repository
 * client it receives and calls createReview with these values and the supplied identity. A null
 * line or path is passed through as is.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ReviewPostTask extends AbstractReviewAction {
    private final Sha1Digest target;
    private final Integer line;
    private final FsPath path;
    private final String message;

    public ReviewPostTask(@NotNull Sha1Digest sha1, @Nullable Integer line, @Nullable FsPath path, @NotNull String message, @NotNull RepoPaths repoPaths, @NotNull ShellScope scope) {
        // The super call precedes the checks, so the superclass receives repoPaths and scope
        // before they are checked here.
        super(repoPaths, scope);
        if (sha1 == null) throwNotNull(0);
        if (message == null) throwNotNull(1);
        if (repoPaths == null) throwNotNull(2);
        if (scope == null) throwNotNull(3);

        this.target = sha1;
        this.line = line;
        this.path = path;
        this.message = message;
    }

    @Override
    protected void performReview(@NotNull RepositoryClient repository, @NotNull PersonIdent2 ident, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener commitCompletedCallback, @NotNull ProgressSink progressSink, @NotNull Flag flag, @NotNull ShellScope scope) throws GitException {
        if (repository == null) throwNotNull(4);
        if (ident == null) throwNotNull(5);
        if (commandOutput == null) throwNotNull(6);
        if (commitCompletedCallback == null) throwNotNull(7);
        if (progressSink == null) throwNotNull(8);
        if (flag == null) throwNotNull(9);
        if (scope == null) throwNotNull(10);

        ReviewNotesService pullReqService = new ReviewNotesService(repository);
        // Argument order differs from the constructor's: path comes before line here.
        pullReqService.createReview(
                target,
                path,
                line,
                message,
                ident
        );
    }

    /**
     * Maps a check index to the parameter position in its method. Constructor indices 0 to 3 give
     * positions 0, 3, 4 and 5. performReview indices 4 to 10 give positions 0 to 6 in order, so
     * index 7 names position 3.
     */
    private static void throwNotNull(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{
                index == 1 || index == 7 ? "3" : (index == 2 || index == 8 ? "4" : (index == 3 || index == 9 ? "5" : (index == 5 ? "1" : (index == 6 ? "2" : (index == 10 ? "6" : "0")))))
        }));
    }
}
