/*
 * Collects the application's log lines and internal errors into a temporary log file, and turns
 * errors into bug zips, upload posts and error dialogs. install creates the log file and the
 * single instance, then sets a composite factory combining the requested factory with that
 * instance; cleanOldFiles, setConfig and getInstance read instance, so install must come first. An
 * error passed to submitDialog goes through createBugFile, which first calls report to count,
 * filter and post it, then freezes the log into a bug-<timestamp>.zip beside it. Posting needs
 * both setConfig and setMachineInfo. A shutdown hook closes and deletes the log.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("InstanceofCatchParameter")
public final class BugReporter implements Logger2, LoggerFactory {

    /**
     * Zero makes submitDialog treat every dialog as within the limit; the last argument is 0 in
     * debug builds and 3 otherwise.
     */
    private static final int maxDialogs = SystemProperties.getInt("bugFile.maxDialogsToShow", 0, 50, DebugFlags.isDebugBuild ? 0 : 3);
    /**
     * Cap on the numbered exceptions report will handle. The last argument is at least one more
     * than maxDialogs: maxDialogs 3 gives 4, and 0 gives 2.
     */
    private static final int maxBugZipFiles = SystemProperties.getInt("bugFile.maxBugZipFileCount", 1, 50, Math.max(2, maxDialogs + 1));
    private static BugReporter instance;
    /**
     * Random per-process value, sent in hex as the run= header field.
     */
    private static final long runId = new Random().nextLong();
    /**
     * This pattern names the bug zips and fills the time= field; cleanOldFiles parses the same
     * pattern back out of file names.
     */
    private static final DateFormat timestampFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyyMMddHHmmss"));
    /**
     * English symbols force a dot as the decimal separator in the uptime field, whatever the
     * default locale is.
     */
    private static final DecimalFormat uptimeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Must be set and available before report or postCrashReport will post anything.
     */
    private static ReportInfo machineInfo;
    private static ExceptionDescriber throwableFormatter = ExceptionDescriber.DEFAULT;
    private static ExtraFieldsProvider additionalFieldsProvider = ExtraFieldsProvider.EMPTY;
    /**
     * Written into every header as debugging=; setDebugging replaces it.
     */
    private static boolean debugging = DebugFlags.updateCheckEnabled;

    public static String getRunId() {
        return Long.toHexString(runId);
    }

    public static void setMachineInfo(@NotNull final ReportInfo _machineInfo) {
        machineInfo = _machineInfo;
    }

    /**
     * Any failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static void install(
            @NotNull final Path logDir,
            @NotNull final LoggerFactory requestedFactory,
            @NotNull final ExceptionDescriber throwableFormatter,
            @NotNull final ExtraFieldsProvider additionalFieldsProvider) {
        try {
            // The resolved real path is stored as logPath, and cleanOldFiles skips any file equal
            // to it.
            final Path tmpFile = createTempLog(logDir).toRealPath();
            instance = new BugReporter(tmpFile);

            BugReporter.throwableFormatter = throwableFormatter;
            BugReporter.additionalFieldsProvider = additionalFieldsProvider;
            Log.setFactory(new CompositeLoggerFactory(requestedFactory, instance));
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Leftover ~current-log.*.tmp files other than this run's log are deleted outright.
     * bug-<timestamp>.zip files are deleted once the timestamp in their name is more than ten days
     * old; names that do not parse are kept.
     */
    public static void cleanOldFiles(@NotNull final Path dir) {
        for (final Path file : FileUtils2.listFilesQuietly(dir)) {
            if (instance.logPath.equals(file)) {
                continue;
            }
            final String filename = PathUtils.getName(file);
            if (filename.startsWith("~current-log.") && filename.endsWith(".tmp")) {
                PathUtils.deleteFile(file);
                continue;
            }
            if (filename.startsWith("bug-") && filename.endsWith(".zip")) {
                final String other = filename.substring("bug-".length());
                final String dateTimestamp = other.substring(0, other.length() - ".zip".length());
                try {
                    final Date date = timestampFormat.parse(dateTimestamp);
                    // 10*24*60*60*1000 is 864,000,000 ms, which still fits in an int.
                    if (date.getTime() < System.currentTimeMillis() - 10 * 24 * 60 * 60 * 1000) {
                        PathUtils.deleteFile(file);
                    }
                } catch (final ParseException e) {
                    // irrelevant
                }
            }
        }
    }

    public static void setConfig(@Nullable final BugReportConfig config) {
        instance.config = config;
    }

    public static void setDebugging(final boolean debugging) {
        BugReporter.debugging = debugging;
    }

    @NotNull
    public static BugReporter getInstance() {
        return instance;
    }

    /**
     * Writes the throwable and its causes in printStackTrace style and returns a pair: a key
     * string, and the first ClassNotFoundException met while sanitizing (null if none). The key is
     * cleared at the start of each level, so it holds only the frames of the last level written,
     * joined by NUL characters; report uses it to drop repeats.
     */
    public static NullablePair writeStackTrace(
            Throwable throwable,
            @NotNull final Writer out,
            @Nullable final BugReportConfig config) throws IOException {
        ClassNotFoundException unknownClass = null;
        final StringBuilder tracesToSend = new StringBuilder();
        // Count 0 is the throwable itself, so levels 0 to 9 are written; a chain of twelve loses
        // its last two causes.
        for (int count = 0; throwable != null; throwable = throwable.getCause(), ++count) {
            if (count >= 10) {
                break;
            }

            tracesToSend.setLength(0);
            out.write((count > 0 ? "Caused by: " : "") + throwable.getClass().getName());

            // The message comes from the installed describer rather than getMessage, and the ": "
            // part is left out when the describer returns null.
            final String message = throwableFormatter.describe(throwable);
            if (message != null) {
                out.append(": ").append(message);
            }
            out.write("\n");

            List<StackTraceElement> traces;
            final ClassLoader ownClassLoader = BugReporter.class.getClassLoader();
            traces = new ArrayList<>(Arrays.asList(throwable.getStackTrace()));
            //noinspection InstanceofConcreteClass
            if (throwable instanceof StackOverflowError && traces.size() > 512) {
                traces = traces.subList(traces.size() - 512, traces.size());
            }
            for (final StackTraceElement stackTrace : traces) {
                String traceToSend = stackTrace.toString();
                // When sanitizing, a frame becomes <unknown> if its class cannot be found, or if
                // it loads through a non-null loader other than this class's loader. Classes from
                // the bootstrap loader or from this loader stay visible.
                if (config != null && config.isSanitizing()) {
                    final String className = stackTrace.getClassName();
                    try {
                        final Class<?> cls = Class.forName(className);
                        final ClassLoader otherClassLoader = cls.getClassLoader();
                        if (otherClassLoader != null && otherClassLoader != ownClassLoader) {
                            traceToSend = "<unknown>";
                        }
                    } catch (final ClassNotFoundException ex) {
                        if (unknownClass == null) {
                            unknownClass = ex;
                        }
                        traceToSend = "<unknown>";
                    }
                }

                out.write("\tat " + traceToSend + "\n");
                // NUL separates the frames in the key, so neighbouring frame texts cannot run
                // together into the same string.
                tracesToSend.append(traceToSend).append("\0");
            }
        }
        return new NullablePair(tracesToSend.toString(), unknownClass);
    }

    /**
     * Keys already posted by report. Entries are only ever added, so each distinct key is sent at
     * most once per run.
     */
    private final Set sentTraces;
    @Nullable
    private BugReportConfig config;
    /**
     * Appends to logPath and is replaced by createBugFile after each snapshot. Every println to it
     * happens while holding this object's lock.
     */
    private PrintWriter writer;
    /**
     * The open error dialog; it is set and cleared only inside submitDialog's asyncExec callback
     * and its close listener.
     */
    @Nullable
    private InternalErrorDialog dialog;
    /**
     * Counts every report call, including ones later dropped as duplicates; the value fills the
     * exceptionCount= field.
     */
    private int exceptionCount;
    /**
     * Number of dialogs created so far, compared with maxDialogs.
     */
    private int dialogCount;
    /**
     * Set by the first OutOfMemoryError that report sends; after that, report refuses everything.
     */
    private boolean outOfMemoryHit;
    private final Path logPath;

    /**
     * The hook reads the writer field when it runs, so it closes whichever writer createBugFile
     * opened last. It then deletes the log file and leaves the bug zips beside it.
     */
    private BugReporter(final Path logPath) throws IOException {
        this.sentTraces = new HashSet();
        this.logPath = logPath;
        writer = new PrintWriter(PathUtils.openWriter(logPath));
        ShutdownHooks.addHook(
                "Bug file " + logPath,
                () -> {
                    final Logger2 log = Log.getLogger("q.bugfile");
                    try {
                        writer.close();
                        PathUtils.deleteFile(logPath);
                        log.info("Deleted " + logPath);
                    } catch (final Exception ex) {
                        log.error("failed to delete bug file " + logPath, ex);
                    }
                });
    }

    /**
     * Every logger name maps to this one instance, so all names write to the same file.
     */
    @Override
    public Logger2 getLogger(final String name) {
        return this;
    }

    /**
     * Trace and debug are reported as disabled, and their methods below do nothing. Info and all
     * higher levels go to the log file in the same format, and the level itself is not recorded.
     */
    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public void trace(final Object message) {
    }

    @Override
    public void trace(final Object message, final Throwable t) {
    }

    @Override
    public void trace(final LazyMessage lazyMessage) {
    }

    @Override
    public void debug(final Object message) {
    }

    @Override
    public void debug(final Object message, final Throwable t) {
    }

    @Override
    public void debug(final LazyMessage lazyMessage) {
    }

    @Override
    public void trace(final LazyMessage lazyMessage, final Throwable t) {
    }

    @Override
    public void info(final Object message) {
        writeLine(String.valueOf(message));
    }

    @Override
    public void info(final Object message, final Throwable t) {
        writeLine(String.valueOf(message));
        writeThrowable(t);
    }

    @Override
    public void warn(final Object message) {
        writeLine(String.valueOf(message));
    }

    @Override
    public void warn(final Object message, final Throwable t) {
        writeLine(String.valueOf(message));
        writeThrowable(t);
    }

    @Override
    public void error(final Object message) {
        writeLine(String.valueOf(message));
    }

    @Override
    public void error(final Object message, final Throwable t) {
        writeLine(String.valueOf(message));
        writeThrowable(t);
    }

    @Override
    public void fatal(final Object message) {
        writeLine(String.valueOf(message));
    }

    @Override
    public void fatal(final Object message, final Throwable t) {
        writeLine(String.valueOf(message));
        writeThrowable(t);
    }

    public Path getPath() {
        return logPath;
    }

    /**
     * Does nothing when report refused the error. Otherwise the dialog work runs through
     * DisplayManager.asyncExec, and an already open dialog is only activated, so the new bug file
     * gets no dialog of its own. Each new dialog bumps dialogCount, and the factory is told
     * whether it is within maxDialogs: with 3, the first three dialogs get true and the fourth
     * gets false; with 0, all get true.
     */
    public void submitDialog(
            final Throwable throwable,
            final String bugReporting,
            final InternalErrorDialogFactory factory,
            final ShellScope parent) {
        final Path file = createBugFile(throwable, bugReporting, parent);
        if (file == null) {
            return;
        }
        DisplayManager.asyncExec(
                () -> {
                    if (dialog != null) {
                        dialog.activate();
                        return;
                    }
                    ++dialogCount;
                    final InternalErrorDialog dlg = factory.createInstance(file, maxDialogs == 0 || dialogCount <= maxDialogs, parent);
                    dialog = dlg;
                    // Clearing dialog on close lets the next error open a fresh dialog.
                    dlg.setCloseListener(
                            (e) -> dialog = null);
                });
    }

    public void reportSilently(@NotNull final Throwable throwable) {
        report("SILENT\n", throwable);
    }

    /**
     * Returns false when the error is dropped: over the count cap, after an OutOfMemoryError, or a
     * repeated key. It returns true otherwise, including when nothing is posted because config or
     * machine info is missing or the build is not a release; createBugFile still writes a zip on
     * true.
     */
    @SuppressWarnings({"LockAcquiredButNotSafelyReleased", "LockReleasedOnLockedObject"})
    public boolean report(@Nullable final String prefix, final Throwable throwable) {
        final Logger2 log = logger();

        final int number;

        // The number is taken under the lock, so concurrent calls get distinct values. With a cap
        // of 4, the fifth call returns false at once.
        synchronized (this) {
            ++exceptionCount;
            number = exceptionCount;
        }

        if (number > maxBugZipFiles) {
            log.fatal("Too many exceptions, not sending any more.");
            return false;
        }

        if (config == null || machineInfo == null || !machineInfo.isAvailable() || !DebugFlags.isRelease()) {
            return true;
        }
        log.trace(() -> "Sending " + throwable.getClass());

        // The flag is checked before it is set, so the first OutOfMemoryError itself is still sent
        // and every later report is refused.
        synchronized (this) {
            if (outOfMemoryHit) {
                return false;
            }
            if (throwable instanceof OutOfMemoryError) {
                outOfMemoryHit = true;
            }
        }

        final StringWriter results = new StringWriter();

        final String tracesToSend;
        try {
            if (prefix != null) {
                results.write(prefix);
            }
            tracesToSend = (String) writeStackTrace(throwable, results, config).first;
        } catch (final IOException ex) {
            writeLine("FAILED TO SEND STACK TRACE.");
            log.error(ex.getMessage(), ex);
            return true;
        }

        // The duplicate check runs after numbering, so a repeat still uses up one of the
        // maxBugZipFiles numbers.
        synchronized (this) {
            if (!sentTraces.add(tracesToSend)) {
                log.warn("Ignoring already sent stack trace.");
                return false;
            }
        }

        send(results.toString(), number, null, -1L, null);
        return true;
    }

    /**
     * Posts with a no-op success callback; results must already hold the trace text.
     */
    public void send(
            final String results,
            final int count,
            @Nullable final String crashFilename,
            final long crashFilesize,
            @Nullable final String problems) {
        postCrashReport(results, count, crashFilename, crashFilesize, problems, () -> {
        });
    }

    /**
     * Returns at once, and the POST runs on the config's executor. A non-null crashFilename
     * switches to the crash URL, adds the crashfile fields and writes the CRASHTRACE marker;
     * otherwise it uses the submit URL and STACKTRACE. Failures are written to the log file and
     * logged, never thrown, and onSuccess then does not run.
     */
    public void postCrashReport(
            final String results,
            final int count,
            @Nullable final String crashFilename,
            final long crashFilesize,
            @Nullable final String problems,
            @NotNull final Runnable onSuccess) {
        if (config == null || machineInfo == null || !machineInfo.isAvailable()) {
            return;
        }
        // Captured here because the task may run on another thread, where currentThread would
        // differ.
        final String name = threadName(Thread.currentThread());
        config.getExecutor().execute(
                () -> {
                    final Logger2 log = logger();
                    try {
                        final String url = crashFilename != null ? config.getCrashUrl() : config.getSubmitUrl();
                        final URL u = URI.create(url).toURL();
                        final HttpURLConnection connection = openConnection(u, log);
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.connect();
                        try (final OutputStream out = connection.getOutputStream()) {
                            final PrintWriter pr = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
                            try {
                                //noinspection ObjectAllocationInLoop
                                pr.println(
                                        TextUtils.wrap(
                                                "This crash footprint has been created automatically and will be sent to " + u + " for "
                                                        + "the purposes of quality assurance for " + GitUser.getAuthorEmail() + ". "
                                                        + "This footprint does not contain any sensitive information nor any "
                                                        + "information from your repositories.",
                                                75));
                                pr.println("");
                                pr.println("HEADER");
                                writeHeader(pr);
                                //noinspection ObjectAllocationInLoop
                                pr.println("time=" + timestampFormat.format(new Date()));
                                if (crashFilename != null) {
                                    pr.println("crashfile=" + crashFilename);
                                    pr.println("crashfileSize=" + crashFilesize);
                                }
                                if (problems != null) {
                                    pr.println("problems=" + problems);
                                }
                                // Uptime in hours is milliseconds divided by 3,600,000; for
                                // example, 5,400,000 ms prints 1.50.
                                pr.println("uptime=" + uptimeFormat.format(ManagementFactory.getRuntimeMXBean().getUptime() / (double) (1000 * 60 * 60)));
                                pr.println("thread=" + name);
                                pr.println("exceptionCount=" + count);
                                pr.println("");
                                if (crashFilename != null) {
                                    pr.println("CRASHTRACE");
                                } else {
                                    pr.println("STACKTRACE");
                                }
                            } finally {
                                // Flushing the writer before results go straight to out keeps the
                                // header ahead of the trace bytes.
                                pr.flush();
                            }

                            out.write(results.getBytes(StandardCharsets.UTF_8));
                            out.flush();

                            // Reading one response byte waits for the server to answer; onSuccess
                            // runs only if that read does not throw.
                            FileUtils2.openInputStream(connection).read();
                            onSuccess.run();
                        }
                    } catch (final Throwable throwable) {
                        writeLine("FAILED TO SEND STACK TRACE.");
                        log.error(throwable.getMessage(), throwable);
                    }
                });
    }

    /**
     * Runs on the caller's thread and blocks until the server answers. Returns null on success, or
     * the failure's localized message, which is empty if there is none. The body is a zip streamed
     * straight into the request: header.txt holds the header, email= (empty when email is null)
     * and an optional COMMENT section, followed by whatever entries contentCreator adds.
     */
    @SuppressWarnings({"LockAcquiredButNotSafelyReleased", "LockReleasedOnLockedObject", "HardcodedLineSeparator", "ResultOfMethodCallIgnored", "IOResourceOpenedButNotSafelyClosed", "UseOfSystemOutOrSystemErr"})
    @Nullable
    public String sendZipReport(@NotNull final String urlString, @Nullable final String email, @Nullable final String comment, @NotNull final IoConsumer contentCreator) {
        final Logger2 log = Log.getLogger("q.bugfile");
        try {
            final URL url = URI.create(urlString).toURL();
            final HttpURLConnection connection = openConnection(url, log);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // HTTPS connections get the protocol restriction from TlsProtocolConfigurer before
            // connecting.
            if (connection instanceof HttpsURLConnection) {
                new TlsProtocolConfigurer(this).install((HttpsURLConnection) connection);
            }
            connection.connect();
            try (final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(connection.getOutputStream(), 32768))) {
                zipOut.putNextEntry(new ZipEntry("header.txt"));
                final PrintWriter pr = new PrintWriter(new OutputStreamWriter(zipOut, StandardCharsets.UTF_8));
                writeHeader(pr);
                pr.println("email=" + StringUtils.nullToEmpty(email));
                // Flushed before closeEntry so the writer's buffered text lands in header.txt. pr
                // is never closed, because closing a PrintWriter closes the zip stream under it.
                pr.flush();
                if (comment != null) {
                    pr.println("COMMENT");
                    pr.println(comment);
                }
                pr.flush();
                zipOut.closeEntry();
                contentCreator.accept(zipOut);
            }
            FileUtils2.openInputStream(connection).read();
        } catch (final Throwable throwable) {
            log.error(throwable.getMessage(), throwable);
            return StringUtils.nullToEmpty(throwable.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Writes the key=value lines shared by both upload kinds, and writes nothing without a config.
     * maxmem is in MiB; for example, 2,147,483,648 bytes gives 2048. Extra fields from the
     * provider follow in the order it returns them.
     */
    private void writeHeader(final PrintWriter out) {
        if (config == null) {
            return;
        }
        out.println("debugging=" + debugging);
        out.println("version=" + config.getVersionInfo().getDescription2());
        out.println("build=" + config.getVersionInfo().getBuildNumber());
        final String buildId = config.getVersionInfo().getVersionName();
        out.println("buildid=" + (buildId != null ? buildId : ""));
        out.println("run=" + getRunId());
        out.println("machine=" + machineInfo.getLabel());
        out.println("os=" + SystemProperties.osName);
        out.println("osv=" + SystemProperties.osVersion);
        out.println("osarch=" + System.getProperty("os.arch"));
        out.println("java=" + JavaVersion.getJavaRuntimeVersion() + " (" + SystemProperties.getSystemProperty("java.vm.name") + ")");
        out.println("maxmem=" + Runtime.getRuntime().maxMemory() / (1024 * 1024));
        out.println("swtVersion=" + DisplayManager.getSwtVersion());
        for (final Pair<String, String> field : additionalFieldsProvider.getAdditionalFields()) {
            out.println(field.first + "=" + field.second);
        }
    }

    /**
     * Synchronized on this, the same lock createBugFile holds while it swaps the writer. Each line
     * is flushed at once, so the file holds it even if the process ends abruptly.
     */
    private synchronized void writeLine(final String line) {
        writer.println(formatLine(line));
        writer.flush();
    }

    /**
     * Writes the message line, then the stack trace; a null message prints as null after the
     * prefix.
     */
    private synchronized void writeThrowable(final Throwable throwable) {
        final String message = throwable.getMessage();
        writer.println(formatLine(message));
        throwable.printStackTrace(writer);
        writer.flush();
    }

    /**
     * Returns null only when report refuses the error. Otherwise it appends the trace between
     * BEGIN and END markers, closes the writer so everything is on disk, copies the whole log into
     * bug.txt of a new zip beside the log, and reopens the writer in append mode. The lock keeps
     * other log lines out of that window.
     */
    @Nullable
    private Path createBugFile(
            @NotNull final Throwable throwable,
            final String bugReporting,
            final ShellScope parent) {
        // Taken before report runs, so it reflects when the error arrived.
        final String time = formatTimestamp();

        // Report first; nothing more to do if the report was suppressed.
        final boolean sent = report(null, throwable);
        if (!sent) {
            return null;
        }

        // The name has second precision, bug-<yyyyMMddHHmmss>.zip, matching what cleanOldFiles
        // parses.
        final Path file = PathUtils.resolveSibling(logPath, "bug-" + timestampFormat.format(new Date()) + ".zip");

        try {
            synchronized (this) {
                ClassNotFoundException unknownException = null;
                writer.println("Exception time: " + time);
                writer.println("-- BEGIN STACKTRACE --");
                try {
                    final NullablePair r = writeStackTrace(throwable, writer, config);
                    unknownException = (ClassNotFoundException) r.second;
                } catch (final IOException ex) {
                    writer.println("<failure>");
                }
                writer.println("-- END STACKTRACE --");
                final ClassNotFoundException unknownException2 = unknownException;

                if (unknownException2 != null) {
                    Log.getLogger("q.bugfile").error(unknownException2.getMessage(), unknownException2);
                }

                // Unfortunately must reopen the file.
                writer.close();
                try (final ZipOutputStream zipOut = new ZipOutputStream(Files.newOutputStream(file))) {
                    zipOut.putNextEntry(new ZipEntry("bug.txt"));
                    try (final InputStream in = Files.newInputStream(logPath)) {
                        FileUtils2.copyStream(in, zipOut);
                    }
                } finally {
                    // Reopened in finally so logging continues even when zipping fails; APPEND
                    // keeps the earlier content.
                    writer = new PrintWriter(Files.newBufferedWriter(logPath, StandardCharsets.UTF_8, StandardOpenOption.APPEND));
                }
            }

            return file;
        } catch (final IOException ex) {
            // On failure the user gets an error dialog naming the log file, and the zip path is
            // still returned, so submitDialog still opens its dialog.
            ex.printStackTrace();
            logger().error(ex.getMessage(), ex);

            final StringBuilder sb = new StringBuilder();
            sb.append("Could not copy file\n");
            sb.append(logPath);
            sb.append("\n to \n");
            sb.append(file);
            sb.append(".");

            final StringBuilder details = new StringBuilder();
            details.append("This file contains important information on an internal error.\n");
            details.append("Please report this problem to ");
            details.append(bugReporting);
            details.append(" and send the file\n");
            details.append(logPath);
            details.append("\nas attachment.");

            MessageDialogs.showErrorLater("qBugFileFreezeFailure", "Internal Error", sb.toString(), details.toString(), false, parent);
            return file;
        }
    }

    @NotNull
    private String formatTimestamp() {
        // Local-time, human-readable form for the Exception time line, distinct from the compact
        // pattern used in file names.
        final String result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        return result;
    }

    /**
     * The prefix is the uptime from Log.uptime, then the current thread's toString, then the
     * message.
     */
    private String formatLine(
            final String message) {
        final StringBuilder builder = new StringBuilder();
        DateUtils.appendDuration(Log.uptime(), false, builder);
        builder.append(" ").append(Thread.currentThread()).append(" ").append(message);
        return builder.toString();
    }

    /**
     * Asks the default ProxySelector about this URL and opens a connection through each non-null
     * proxy in turn. The loop never stops early, so the last proxy that opens wins. With no
     * proxies, a URI error, or every attempt failing, it opens directly. Opening does not contact
     * the server yet.
     */
    private static HttpURLConnection openConnection(final URL url, final Logger2 log) throws IOException {
        final List proxies = new ArrayList();
        try {
            //noinspection unchecked
            proxies.addAll(ProxySelector.getDefault().select(url.toURI()));
        } catch (final URISyntaxException ex) {
            log.error(ex.getMessage(), ex);
        }

        HttpURLConnection connection = null;
        for (final Object item : proxies) {
            final Proxy proxy = (Proxy) item;
            if (proxy == null) {
                continue;
            }
            try {
                connection = (HttpURLConnection) url.openConnection(proxy);
            } catch (final IOException e) {
                log.warn(e.getMessage());
            }
        }
        if (connection == null) {
            connection = (HttpURLConnection) url.openConnection();
        }
        return connection;
    }

    /**
     * Names the file after the current millisecond and retries up to 100 times, sleeping 10 ms
     * after each name clash. createFile fails on an existing file, so no two processes get the
     * same log. After 100 clashes it exits through ShutdownHooks and throws BugException.
     */
    @NotNull
    private static Path createTempLog(
            @NotNull final Path logDir) throws IOException {
        int i = 0;
        while (i < 100) {
            final Path file = logDir.resolve("~current-log." + System.currentTimeMillis() + ".tmp");
            try {
                final Path created = Files.createFile(file);
                return created;
            } catch (final FileAlreadyExistsException ex) {
                // extremely unlikely, but try again
                ThreadUtils.sleepMillis(10L);
                ++i;
            }
        }
        ShutdownHooks.exit();
        throw new BugException();
    }

    private static Logger2 logger() {
        return Log.getLogger("q.bugfile");
    }

    /**
     * The display thread reports as swt. Any other thread reports by its class name, not its own
     * name, for example java.lang.Thread.
     */
    private static String threadName(@NotNull final Thread thread) {
        return DisplayManager.isThread(thread) ? "swt" : thread.getClass().getName();
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
