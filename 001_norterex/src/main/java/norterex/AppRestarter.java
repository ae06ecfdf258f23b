/*
 * Restarts the application by starting a platform-specific launcher process and then exiting the
 * JVM, and schedules reminders asking the user to restart. The constructor picks the launcher
 * command once. On Windows it is an executable named by a system property, on macOS it is "open
 * -n" on the .app bundle, and elsewhere it is "nohup" with the subclass's findLauncher result. An
 * empty command disables relaunching, and the restart then only exits. startTimers arms a delayed
 * reminder and a repeating SleepDetector. RestartReminder, RestartReminderDialog and SleepDetector
 * share the package-private restartTimer, restartReason and restarting fields.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper for restarting the application.
 */
public abstract class AppRestarter implements Restarter {

    /**
     * The initial delay after which the application should be restarted.
     */
    private static final long INITIAL_DELAY_MS = //
        SystemProperties.getInt("restart.initialDelay", 1, 2147483, 24 * 60 * 60) * 1000L;

    /**
     * The periodic delay for the {@linkplain #restartTimer}.
     */
    final static long PERIODIC_DELAY_MS = //
        SystemProperties.getInt("restart.periodicalDelay", 1, 2147483, 60 * 60) * 1000L;

    /**
     * The delay time from which on the computer machine could haven fallen asleep.
     */
    final static long SLEEP_DETECTION_MS = //
        SystemProperties.getInt("restart.sleepDetectionDelay", 1, 2147483, 120) * 1000L;

    final static Logger2 LOG = Log.getLogger("sc.restarter");

    private final FrameManager restartHook;
    /**
     * This is empty when no launcher was found; isEnabled and the restart task both test its size.
     */
    private final List launcherCommand;
    private final int bootloaderPort;
    /**
     * Created once by startTimers. RestartReminderDialog and SleepDetector change its delay and
     * restart it.
     */
    DelayedTask restartTimer;
    private DelayedTask sleepTimer;
    String restartReason;
    /**
     * True while a restart or the reminder dialog is pending, which stops RestartReminder from
     * opening a second dialog.
     */
    boolean restarting;

    @Nullable
    protected abstract Path findLauncher(@NotNull Path appDir);

    /**
     * @param restartHook   the optional object whose {@link FrameManager#exitThen(Runnable)}
     *                      method is called with the restart task in {@linkplain #check()}
     */
    protected AppRestarter(@NotNull AppPaths paths, @Nullable FrameManager restartHook, int bootloaderPort) {
        this.restartHook = restartHook;

        final Path appDir = paths.getInstallDir();
        LOG.info("application root: " + PathUtils.getAbsolutePath(appDir));

        List command = Collections.emptyList();
        if (Platform2.isWindows()) {
            final String p = System.getProperty("exe4j.launchName");
            final Path launcherPath = PathUtils.toPathOrNull(p);
            // The Windows command is used only if the property names an existing regular file.
            if (launcherPath != null && Files.isRegularFile(launcherPath))
                command = Collections.singletonList(p);
        } else if (Platform2.isMacOs()) {
            final Path macAppDir = paths.getMacAppDir();
            LOG.info(".app dir: " + (macAppDir != null ? PathUtils.getAbsolutePath(macAppDir) : null));
            if (macAppDir != null) {
                command = Arrays.asList(
                    "/usr/bin/open", "-n", PathUtils.getAbsolutePath(macAppDir));
            }
        } else {
            final Path launcherPath = findLauncher(appDir);
            if (launcherPath != null)
                command = Arrays.asList("nohup", PathUtils.getAbsolutePath(launcherPath));
        }
        if (command.size() > 0)
            LOG.info("launcher: " + joinCommand(command));
        else
            LOG.warn("no launcher found");
        this.launcherCommand = command;
        // A negative port is clamped to 0 before it reaches the launcher's environment.
        this.bootloaderPort = Math.max(bootloaderPort, 0);
    }

    @Override
    public boolean isEnabled() {
        return launcherCommand.size() > 0;
    }

    @Override
    public void check() {
        // Set before the task runs so a reminder firing meanwhile is suppressed. A false result
        // from the hook clears it again so a later reminder can ask once more.
        restarting = true;

        final Runnable restartTask = createRestartTask();
        if (restartHook != null) {
            if (!restartHook.exitThen(restartTask)) {
                restarting = false;
            }
        } else {
            restartTask.run();
        }
    }

    public Runnable createRestartTask() {
        // The task always ends with System.exit(0), even when starting the launcher failed or
        // isEnabled is false, so without a launcher it simply exits.
        return () -> {
            if (isEnabled()) {
                LOG.info("Restarting " + joinCommand(launcherCommand));
                final ProcessBuilder pb = new ProcessBuilder(launcherCommand);
                // The launcher writes where this process writes, so a failed start shows.
                pb.inheritIO();
                // The new process receives the bootloader port in the QBOOTLOADER_CHECK_PORT
                // environment variable.
                pb.environment().put(
                    "QBOOTLOADER_CHECK_PORT",
                    String.valueOf(bootloaderPort)
                );
                try {
                    pb.start();
                } catch (IOException ex) {
                    // A start failure is only logged, and the JVM still exits afterwards.
                    LOG.error("starting the launcher failed", ex);
                }
            }
            System.exit(0);
        };
    }

    public void startTimers(@NotNull String reasonText) {
        // Only the first call arms the timers and records its reason, and later calls are ignored.
        // The assertions check that restartTimer, sleepTimer and restartReason are always set
        // together.
        synchronized(this) {
            if (restartTimer == null) {
                Assertions.assertTrue(sleepTimer == null);
                Assertions.assertTrue(restartReason == null);

                restartReason = reasonText;

                restartTimer = DelayedTask.startDelayed(INITIAL_DELAY_MS, () -> {
                    this.tryRestart();
                });
                // The check interval is half the sleep-detection delay, capped at one minute. For
                // example, 240000 ms gives 60000 ms and 60000 ms gives 30000 ms. This keeps normal
                // gaps between ticks at no more than half the threshold that SleepDetector tests.
                sleepTimer = DelayedTask.startRepeating(Math.min(60000L, SLEEP_DETECTION_MS / 2L), new SleepDetector(this));
            }
        }
    }

    public void addRestartPreference(@NotNull NotificationService service) {
        // The notification's restart action calls check().
        final Notification2 need = new RestartRequiredPreference(this, "preferencesChangesRestartRequired",
                "needsRestart", null, "Restart Required", Severity.INFO, null, true, service);
        need.setPriority(5);
        need.show();
    }

    @NotNull
    private String joinCommand(List command) {
        final StringBuilder ret = new StringBuilder();
        for (String part : (List<String>) command) {
            if (ret.length() > 0)
                ret.append('\n');
            ret.append(part);
        }
        return ret.toString();
    }

    private void tryRestart() {
        // The timer callback may arrive on another thread, so the method reposts itself to the SWT
        // thread. There it schedules RestartReminder 5000 ms later.
        if (!DisplayManager.isSwtThread()) {
            DisplayManager.asyncExec(() -> { tryRestart(); });
            return;
        }
        DisplayManager.timerExec(5000, new RestartReminder(this));
    }
}
