package norterex;

import java.text.DateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Details of one revision of the annotated file: the commit's id, parents, author, committer and
 * full message, followed by the lines that were selected when the dialog was asked for. The commit
 * is read in the background; the status line tells meanwhile.
 */
final class RevisionDetailsDialog extends BaseDialog {
    private final String text;

    /**
     * Reads the commit through the task queue, then opens the dialog through the dispatcher.
     */
    static void show(@NotNull AnnotateRevision revision, @NotNull List selectedLines, @NotNull RepoPaths repository, @NotNull DateFormatProvider dateFormats, @NotNull EdtExecutor dispatcher, @NotNull TaskQueue taskQueue, @NotNull DelegatingEnvironmentProvider environments, @NotNull TextSink status) {
        // For example "Reading commit <short id>…"; the finally block below clears this text
        // again.
        status.setText("Reading commit " + ObjectIds.toShortString(revision.getId()) + UiStrings.ellipsis);
        taskQueue.submit(new ContextOperation(dispatcher) {
            @Override
            protected EdtTask runWithMonitor(@NotNull ProgressSink monitor, @NotNull Flag cancelCheck, @NotNull ShellScope scope) throws CancelledException4, GitException {
                try {
                    final Commit2 commit;
                    // The client is closed right after the read, before the text is built.
                    try (RepositoryClient client = environments.createClientEnvironment(repository)) {
                        commit = client.openRepository().getHandle().readTree(revision.getId());
                    }
                    // A cancel during the read stops here, before any text is built or dialog
                    // opened.
                    CancelledException4.throwIfRaised(cancelCheck);
                    final String text = describe(commit, revision, selectedLines, dateFormats.getDateFormat());
                    // Returned rather than run here, so the dialog is built on the UI thread with
                    // the scope it is handed.
                    return edtScope -> new RevisionDetailsDialog(revision, text, edtScope).show(OptionHandler.NO_OP);
                } finally {
                    // Clears the status on every outcome, whether success, cancel or failure. It
                    // goes through the dispatcher because this code runs in the background.
                    dispatcher.dispatch(edtScope -> status.setText(null));
                }
            }
        });
    }

    @NotNull
    private static String describe(@NotNull Commit2 commit, @NotNull AnnotateRevision revision, @NotNull List selectedLines, @NotNull DateFormat dateFormat) {
        final StringBuilder builder = new StringBuilder();
        builder.append("Commit:    ").append(commit.getId().toHexString()).append('\n');
        // One space shorter than the other labels, because each parent id brings a leading space;
        // a commit without parents leaves the line empty.
        builder.append("Parents:  ");
        for (Sha1Digest parent : commit.getParents()) {
            builder.append(' ').append(ObjectIds.toShortString(parent));
        }
        builder.append('\n');
        builder.append("Author:    ").append(commit.getAuthorName()).append(" <").append(commit.getAuthorEmail()).append(">, ")
            .append(dateFormat.format(commit.getAuthorDate())).append('\n');
        builder.append("Committer: ").append(commit.getCommitterName()).append(" <").append(commit.getCommitterEmail()).append(">, ")
            .append(dateFormat.format(commit.getCommitterDate())).append('\n');
        builder.append("File:      ").append(PathConverter.toRelativePath(revision.getFilePath())).append("\n\n");
        // A blank line separates the file from the trimmed message.
        builder.append(StringUtils.trimToEmpty(commit.getMessage())).append('\n');

        if (!selectedLines.isEmpty()) {
            builder.append("\nSelected lines:\n");
            for (Object line : selectedLines) {
                // The list holds GraphRow objects; a row with null text is written as an empty
                // line.
                final String lineText = ((GraphRow) line).getText();
                builder.append(lineText != null ? lineText : "").append('\n');
            }
        }
        return builder.toString();
    }

    private RevisionDetailsDialog(@NotNull AnnotateRevision revision, @NotNull String text, @NotNull ShellScope scope) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "revisionDetails", scope);
        this.text = text;
        setTitle("Commit " + ObjectIds.toShortString(revision.getId()));
    }

    @Override
    protected void buildContent(@NotNull Shell shell) {
        final StyledText content = WidgetFactory.createStyledText(shell, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        content.setFont(DisplayManager.getDispatcher().getOutputFont());
        content.setText(this.text);
        // Preferred size is 600×400 scaled by the DPI factor, for example 1200×800 at factor 2.
        Sizes.setPreferredSize(content, new Point(600 * WidgetUtils.getDpiFactorOf(shell), 400 * WidgetUtils.getDpiFactorOf(shell)));
        LayoutBuilder.create(shell).fillWith(content);
    }
}
