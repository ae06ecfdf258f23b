/*
 * Routes every throwable reported through the assertion-logger interface to a bug-report outcome.
 * report first checks the shared outOfMemory flag, then findResolution walks the throwable's cause
 * chain. Along the chain it tries, in order, out-of-memory, linkage errors, known SWT stack
 * patterns on Windows, bare null pointers on macOS, silent-exit throwables and finally the
 * injected handler. Any resolution found is logged through the BugReporter, and some resolutions
 * end the process. With no resolution, a submit dialog is shown whose page depends on the support
 * contact and the context state. create must run first: it stores the restart hint and registers
 * the reporter with Assertions.
 */
package norterex;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ErrorReporter implements AssertionLogger {

    /**
     * Formatter for timestamps.
     */
    static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm"));

    /**
     * Read once when the class loads; when true, the dialog factory in report always picks the
     * old-version page, even when the context is not enabled.
     */
    static final boolean simulateTooOld = SystemProperties.getBoolean("debug.simulateTooOldForBugReport", false);

    /**
     * Static and overwritten by each create call; it becomes the detail text of the out-of-memory
     * dialog.
     */
    private static String vmOptionsHint;

    /**
     * Decides the report page: when isEnabled is false the send page is used, otherwise the
     * old-version page. It also supplies the file name and description shown there.
     */
    @NotNull
    final Expirable context;

    /**
     * When null, reports fall back to a dialog that only shows the text with an administrator
     * hint.
     */
    private final String supportContact;

    final String name;

    final BugReporter dialogs;

    @NotNull
    private final ThrowableHandler handler;

    final Executor executor;

    /**
     * Set once an OutOfMemoryError has been handled; all later errors are ignored then.
     */
    private boolean outOfMemory;

    /**
     * Builds the reporter and registers it, wrapped with an AssertionReporter, as the logger of
     * Assertions.
     */
    public static ErrorReporter create(@NotNull Expirable context, @Nullable String supportContact,
                                       @Nullable String programName, @NotNull ThrowableHandler handler,
                                       @NotNull Executor executor) {
        vmOptionsHint = VmOptionsHelper.getRestartMessage();

        final ErrorReporter result = new ErrorReporter(context, supportContact, programName, handler, executor);

        // combine the assertion reporter with this instance
        CompositeReporter handler1 = new CompositeReporter(new AssertionReporter(), result);

        // The composite built above is registered, not the bare instance.
        Assertions.setLogger(handler1);

        return result;
    }

    private ErrorReporter(@NotNull Expirable context, @Nullable String supportContact, @Nullable String programName,
                          @NotNull ThrowableHandler handler, @NotNull Executor executor) {

        this.context = context;
        this.supportContact = supportContact;
        this.name = programName;
        this.handler = handler;
        // Taken from the BugReporter singleton rather than passed in.
        this.dialogs = BugReporter.getInstance();
        this.executor = executor;
    }

// ------------------------------------------------------------------------ Logger interface

    @Override
    public void error(String location, Throwable throwable) {
        // The location is ignored, and error and fatal behave identically.
        report(throwable);
    }

    @Override
    public void fatal(String location, Throwable throwable) {
        report(throwable);
    }

// ------------------------------------------------------------------------ implementation

    public void scheduleReport(Logger2 dg, ShellScope mc) {

        // The task runs on the injected executor, so the caller does not wait for it.
        executor.execute(new ErrorReportTask(this, dg, mc));
    }

    /**
     * Returns all files in the given directory whose names start with the text before '%p'
     * and end with the text after it (or start with the whole pattern if it has no '%p').
     */
    @NotNull
    List /*<Path>*/ listMatchingFiles(String fPattern, Path logDir) {
        final String pidToken = "%p";

        // only a single '%p' token is supported
        final int lastOcc = fPattern.indexOf(pidToken);
        // Only the first '%p' splits the pattern; any later '%p' stays literal in the suffix.
        // Example: "app_%p.log" gives prefix "app_" and suffix ".log".
        final String prefix = (lastOcc >= 0) ? fPattern.substring(0, lastOcc) : fPattern;
        final String suffix = (lastOcc >= 0) ? fPattern.substring(lastOcc + pidToken.length()) : "";

        // removeIf filters this list in place, so the list returned by listFilesQuietly must allow
        // removal.
        List /*<Path>*/ matches = FileUtils2.listFilesQuietly(logDir);
        matches.removeIf((Predicate) path0 -> {
            final String name = PathUtils.getName((Path) path0);

            // With "app_%p.log", "app_42.log" is kept and "app.log" is dropped. Without '%p' the
            // suffix is empty, so any name starting with the whole pattern passes.
            return !name.startsWith(prefix) || !name.endsWith(suffix);
        });

        return matches;
    }

    private void report(Throwable t) {

        // Only the flag check is locked; findResolution runs outside the lock.
        synchronized (this) {
            if (outOfMemory) return;
        }
        ErrorResolution resolved = findResolution(t);

        // A resolved throwable is only logged, with context "SILENT\n" for processedSilently and
        // null for any other resolution.
        if (resolved != null) {
            String context0 = (resolved == ErrorResolution.processedSilently) ? "SILENT\n" : null;
            dialogs.report(context0, t);
        } else {
            final String supportAddress = GitUser.getCommitterName();

            // The factory returns the plain copy dialog without a support contact, the send page
            // when the context is not enabled and no simulation is requested, and the old-version
            // page otherwise.
            dialogs.submitDialog(t, supportAddress, (bugText, allowOfflineReporting, mc) -> {

                if (supportContact == null) {
                    return new PathCopyDialog("scDialogAssertionHandlerErrorDetected",
                            "An internal error has been detected!",
                            "Please report to your administrator.", bugText, true, mc);
                }

                if (!context.isEnabled() && !simulateTooOld) {
                    return new BugReportSendPage(bugText, dialogs.getPath(), supportAddress, context.getFileName(),
                        allowOfflineReporting, supportContact, dialogs, executor, mc);
                }

                return new OldVersionReportPage(allowOfflineReporting, context.getDescription(), mc);
            }, DisplayManager.getPlatformHelper().getRootScope());
        }
    }

    @Nullable
    private ErrorResolution findResolution(Throwable t) {

        final Set/*<Throwable>*/ visited = new HashSet();
        final String msg = GitUser.getAuthorEmail();
        final String supportContact0 = GitUser.getCommitterName();

        // The visited set ends the walk when a cause repeats, so a cyclic cause chain cannot loop
        // forever. The first link that matches a rule decides the result.
        for (Throwable cur = t; cur != null && visited.add(cur); cur = cur.getCause()) {

            if (cur instanceof OutOfMemoryError) {
                synchronized (this) {
                    // The flag is set before the dialog is shown, so any later report returns at
                    // once.
                    outOfMemory = true;
                }

                DisplayManager.syncExec(() -> {
                    MessageDialog2 my = MessageDialog2.error(
                            "scDialogAssertionHandlerOutOfMemory", outOfMemoryTitle(),
                            msg + " ran out of memory!", vmOptionsHint,
                            false, DisplayManager.getPlatformHelper().getRootScope(), new ComponentKind[0]);
                    my.setTitle3("Force Exit");
                    // The extra button is titled "Force Exit", and its action receives this
                    // reporter.
                    my.show(new OomExitAction(ErrorReporter.this));
                });
                return ErrorResolution.processed;

            } else if (cur instanceof LinkageError) {

                // A linkage error opens a reinstall dialog that names the support address;
                // processing then stops.
                dialogs.submitDialog(cur, supportContact0, (bugText, allowOfflineReporting, mc) -> {
                    String message = msg + " has detected inconsistencies within its installation files (JAR files), what has most likely been caused by a faulty installation.\n\n" +
                            "Please uninstall " + msg + " completely, make sure there are no more installation files left (especially JAR files), then reinstall.\n\n" +
                            "If the problem persists, send following log file as an attachment to " + supportContact0 + ".";
                    return new PathCopyDialog("scDialogAssertionHandlerLinkageError",
                                    "Your " + msg + "-installation seems to be damaged.", message, bugText, false, mc);
                }, DisplayManager.getPlatformHelper().getRootScope());
                return ErrorResolution.processed;
            }

            // List.contains compares whole entries, so each pattern below must equal a complete
            // trace line.
            final List<String> stackTrace = DebugFlags.stackTraceLines(cur);

            // Each matching pair of frames is logged with its issue number, and then the process
            // exits.
            if (Platform2.isWindows() && stackTrace.contains("at org.eclipse.swt.widgets.Widget.error")) {
                if (stackTrace.contains("org.eclipse.swt.custom.StyledText$15.getState") &&
                    stackTrace.contains("org.eclipse.swt.accessibility.Accessible.get_accState")) {
                    return reportSwtIssue(371326, cur);
                }

                if (stackTrace.contains("at org.eclipse.swt.accessibility.Accessible.get_accRole") &&
                    stackTrace.contains("at org.eclipse.swt.accessibility.Accessible$1.method13")) {
                    return reportSwtIssue(380505, cur);
                }

                if (stackTrace.contains("at org.eclipse.swt.custom.StyledText.getAssociatedLabel") &&
                        stackTrace.contains("at org.eclipse.swt.accessibility.Accessible.get_accName")) {
                    return reportSwtIssue(408550, cur);
                }
            }

            // Returning processedSilently makes report log the throwable with the "SILENT\n"
            // context and show nothing.
            if (Platform2.isMacOs() && cur instanceof NullPointerException && stackTrace.isEmpty()) {
                // ignore silently
                return ErrorResolution.processedSilently;
            }

            // throwables of this kind end the application after being logged silently
            if (cur instanceof SilentExitException) {
                return reportAndExit("SILENT\n", cur);
            }

            // A null result lets the loop move on to the cause.
            ErrorResolution resolution = handler.resolve(cur);
            if (resolution != null)
                return resolution;
        }

        // Null makes report open the submit dialog.
        return null;
    }

    private ErrorResolution reportSwtIssue(int number, Throwable t) {
        // For example, 371326 produces the context "SWT ISSUE #371326".
        return reportAndExit("SWT ISSUE #" + number, t);
    }

    private ErrorResolution reportAndExit(String context, Throwable t) {

        dialogs.report(context, t);

        // The return after System.exit only satisfies the compiler, since exit does not return
        // normally.
        System.exit(-1);
        return ErrorResolution.processedSilently;
    }

    private static String outOfMemoryTitle() {
        return "Out Of Memory";
    }

}
