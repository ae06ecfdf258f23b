/*
 * Abstract base for an internal-error dialog. It holds the report texts, paths, reporter, executor
 * and parent scope, and builds its BugDialogPanel with itself in the constructor. Subclasses
 * supply the panel content, the footer, the zip attachments, and the handling of enabled changes
 * and of closing. createListener ties a BugReportTask on the shared executor to a link handler and
 * an IO error logger. The dialog's own enabled flag is combined with outside enabling in
 * updateEnabled.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executor;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class BugDialog {

    static final Logger2 log = Log.getLogger("q.bugDialog");
    final String title;
    final String text;
    final Path reportPath;
    final String helpText;
    final String versionText;
    final String fallbackText;
    @NotNull
    final BugReporter reporter;
    private final Path crashFile;
    final DisposalCondition listener;
    final ShellScope config;
    final Executor executor;
    private final Action panel;
    private boolean enabled;

    protected abstract TextField createPanel();

    @Nullable
    protected abstract String getFooter();

    protected abstract void writeAttachments(ZipOutputStream zipOutputStream) throws IOException;

    protected abstract void onEnabledChanged(boolean enabled);

    protected abstract void onClose();

    protected BugDialog(@NotNull final String title,
                        @NotNull final String icon,
                        @NotNull final String text,
                        @NotNull final Path bugDirectory,
                        @NotNull final String bugReporting,
                        @NotNull final String bugTrackingDescription,
                        @NotNull final String bugReportingEmail,
                        @NotNull final BugReporter bugReporter,
                        @NotNull final Path crashFile,
                        @NotNull final DisposalCondition listener,
                        @NotNull final Executor executor,
                        @NotNull final ShellScope config) {
        this.title = title;
        this.text = text;
        this.reportPath = bugDirectory;
        this.helpText = bugReporting;
        this.versionText = bugTrackingDescription;
        this.fallbackText = bugReportingEmail;
        this.crashFile = crashFile;
        this.listener = listener;
        reporter = bugReporter;
        this.config = config;
        this.executor = executor;

        panel = new BugDialogPanel(this, icon);
        enabled = true;
    }

    /**
     * Returns the crash file's text. If the file cannot be read, it falls back to the committer
     * name, which is returned only when it passes GitUser's email check; otherwise the result is
     * null.
     */
    @Nullable
    public String readCrashFile() {
        try {
            return FileUtils2.readTextDefault(Files.newInputStream(crashFile));
        } catch (final IOException ex) {
            final String email = GitUser.getCommitterName();
            if (!GitUser.isValidEmail(email)) {
                return null;
            }
            return email;
        }
    }

    /**
     * Each call builds a new task, error logger and link handler, all sharing this dialog and its
     * executor.
     */
    public StateStore createListener() {
        final IoErrorLogger errorLogger = new IoErrorLogger(this);
        final BugReportTask bugReportTask = new BugReportTask(this, executor);
        return new BugReportLinkHandler(this, bugReportTask, errorLogger);
    }

    public Action getPanel() {
        return panel;
    }

    public void dispose() {
        panel.dispose();
    }

    /**
     * Stores the dialog's own flag, which later updateEnabled calls combine with their argument.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        panel.setEnabled(enabled);
    }

    void writeCrashFile(final String message) {
        try {
            FileUtils2.writeString(crashFile, message);
        } catch (final IOException e) {
            // best effort
        }
    }

    /**
     * The panel is enabled only when both this dialog's flag and the argument are true. For
     * example, after setEnabled(false), updateEnabled(true) keeps the panel disabled but still
     * passes true to onEnabledChanged.
     */
    final void updateEnabled(final boolean enabled) {
        panel.setEnabled(this.enabled && enabled);
        onEnabledChanged(enabled);
    }
}
