/*
 * Runs an update check at start-up and, when it finds a release or fails, shows a dialog from
 * which the user can retry, configure a proxy, skip or exit. create performs the first check on
 * the calling thread with start-up timeouts and builds the dialog on the display thread only when
 * needed. Once focus arrives, startCheck queues two executor tasks: one enables Skip after a
 * delay, the other re-checks if no release is cached, then fetches the release or shows a result.
 * requestCounter, bumped on every button change, lets later changes cancel the pending Skip
 * enable.
 */
package norterex;

import java.util.Collections;
import java.util.concurrent.Executor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpdateCheckDialog extends StandardDialog {
    /**
     * Seconds before Skip is enabled during a check, read once when the class loads; 1 and 3600
     * are passed as the bounds and 60 as the default.
     */
    private static final int skipDelaySeconds = SystemProperties.getInt("updateCheck.dialog.secondsUntilSkip", 1, 3600, 60);
    final UpdateCheckParams checkParams;
    private final Restarter restarter;
    final UpdateCheckHandler callback;
    private final Executor executor;
    private final Action retryAction;
    private final Action skipAction;
    /**
     * Release found by a check, or null; once set, later runs of startCheck reuse it instead of
     * checking again.
     */
    @Nullable
    private ReleaseInfo latestVersion;
    /**
     * Set in setInitialFocus; finishAfterMinimumDelay keeps the dialog open for at least two
     * seconds after this moment.
     */
    private long startTime;
    private CardPanel panel;
    private Composite progressContainer;
    private ProgressBar progressBar;
    private Label statusLabel;
    private Composite messageContainer;
    private Label messageLabel;
    private Label detailLabel;
    /**
     * Incremented under this dialog's monitor by nextRequestId; the delayed Skip task compares the
     * id it captured with this value and gives up if anything has incremented it since.
     */
    private int requestCounter;

    @Nullable
    public static UpdateCheckDialog create(
            @NotNull UpdateCheckParams checkParams,
            @NotNull Restarter restarter,
            @NotNull UpdateCheckHandler callback,
            @NotNull Executor executor,
            @NotNull ShellScope shellScope
    ) {
        // The start-up check runs only when the property is true, and it defaults to
        // DebugFlags.isRelease(); returning null means no dialog is shown.
        if ( !SystemProperties.getBoolean("updateCheck.startUpCheck", DebugFlags.isRelease())) {
            return null;
        } else {
            // The shared timeout defaults to 5000 and is the default for both the connect and read
            // timeouts, so each can be overridden alone; setting only the read property to 10000
            // gives 5000 connect and 10000 read.
            int timeout = SystemProperties.getInt("updateCheck.startUpCheck.timeout", 0, Integer.MAX_VALUE, 5000);
            int connectTimeout = SystemProperties.getInt("updateCheck.startUpCheck.timeout.connect", 0, Integer.MAX_VALUE, timeout);
            int readTimeout = SystemProperties.getInt("updateCheck.startUpCheck.timeout.read", 0, Integer.MAX_VALUE, timeout);
            UrlOpener opener = new DefaultUrlOpener(
                    checkParams.getClientFactory(),
                    checkParams.getClientFactory().createInitializer(shellScope)
            );
            // runCheck blocks until the check finishes; the shell scope is null because no dialog
            // exists yet.
            Pair2 result = runCheck(
                    checkParams,
                    new Connection(connectTimeout, readTimeout),
                    opener,
                    null
            );
            ReleaseInfo latest = (ReleaseInfo) result.first;
            // Without a release and without an error the check ended with nothing to offer, so no
            // dialog is built; otherwise, if only an error was found, latest is null and
            // startCheck checks again once the dialog opens.
            if (latest == null && result.second == null) {
                return null;
            } else {
                return (UpdateCheckDialog) DisplayManager.syncCall(
                        () -> {
                            return new UpdateCheckDialog(latest, checkParams, restarter, callback, executor, shellScope);
                        }
                );
            }
        }
    }

    private UpdateCheckDialog(
            @Nullable ReleaseInfo latestVersion,
            @NotNull UpdateCheckParams checkParams,
            @NotNull Restarter restarter,
            @NotNull UpdateCheckHandler callback,
            @NotNull Executor executor,
            @NotNull ShellScope shellScope
    ) {
        super(
                2160,
                "qUpdateCheckForNewVersion",
                GitUser.getAuthorEmail() + " needs to check for updates",
                "If necessary, please configure the proxy and retry.",
                shellScope
        );
        this.latestVersion = latestVersion;
        this.checkParams = checkParams;
        this.restarter = restarter;
        this.callback = callback;
        this.executor = executor;
        // retryAction opens the proxy configuration page and skipAction closes the dialog with
        // code 2 through prepareAndShow.
        this.retryAction = new ReleaseNotesAction(this, UiStrings.ellipsize(UiStrings.configureProxyTitle()), checkParams, shellScope);
        this.skipAction = new SkipAction(this, "Skip");
        this.setTitle(UpdateTexts.checkNewVersionText());
        this.getOkAction().setText("Retry");
        this.getCancelAction().setText("Exit");
        this.setForceFront();
    }

    @Override
    @NotNull
    protected Control createMainControl(@NotNull Composite parent) {
        // The CardPanel holds two cards: a progress card with a bar and status label, and a
        // message card with a headline and a detail label; showProgress and showResult switch
        // between them.
        this.panel = new CardPanel(parent);
        this.progressContainer = WidgetFactory.createPanel(this.panel);
        this.progressBar = WidgetFactory.createProgressBar(this.progressContainer);
        this.statusLabel = WidgetFactory.createLabel(this.progressContainer);
        Sizes.setDefaultWidth(this.statusLabel);
        LayoutBuilder layout = LayoutBuilder.create(this.progressContainer);
        layout.add(this.progressBar);
        layout.nextRow();
        layout.add(this.statusLabel);
        this.messageContainer = WidgetFactory.createPanel(this.panel);
        this.messageLabel = WidgetFactory.createLabel(this.messageContainer);
        // Style 64 is SWT.WRAP, so long details wrap inside the fill area.
        this.detailLabel = new Label(this.messageContainer, 64);
        layout = LayoutBuilder.create(this.messageContainer);
        layout.add(this.messageLabel);
        layout.nextRow();
        layout.addFill(this.detailLabel);
        this.panel.showCard(this.progressContainer);
        Sizes.setMinimumSize(this.messageContainer, new Point(500, 50));
        // Starts enabled but with Retry and Skip off; like every call of this method, it also
        // bumps requestCounter.
        this.setButtonsEnabled(true, false, false);
        return this.panel;
    }

    @Override
    protected void populate(@NotNull ButtonPanel bar) {
        // Buttons are added as proxy configuration, Retry (the OK action), Skip and Exit, and
        // Retry becomes the default button.
        uiTracker.addButton(bar.addButton(this.retryAction, ButtonKind.OTHER));
        Button button = bar.addButton(this.getOkAction(), ButtonKind.AFFIRMATION);
        uiTracker.addButton(button);
        Button skipButton = bar.addButton(this.skipAction, ButtonKind.AFFIRMATION);
        uiTracker.addButton(skipButton);
        uiTracker.addButton(bar.addButton(this.getCancelAction(), ButtonKind.CANCEL));
        this.setDefaultButton(button);
    }

    @Override
    protected void setInitialFocus() {
        // The clock and the first check both start when the dialog first gets focus, so the
        // two-second minimum counts from display.
        this.startTime = System.currentTimeMillis();
        this.startCheck();
        super.setInitialFocus();
    }

    @Override
    protected void hasChildShells() {
        // Starting again bumps requestCounter, which cancels a Skip enable still pending from an
        // earlier run.
        this.startCheck();
    }

    @Override
    protected void disposeShell(int result) {
        // Result -1 ends the whole application: the display is disposed and the JVM exits with
        // status 0, so super.disposeShell is not reached in that case.
        if (result == -1) {
            DisplayManager.disposeDisplay();
            System.exit(0);
        }

        super.disposeShell(result);
    }

    final void prepareAndShow() {
        // Code 2 is also what finishAfterMinimumDelay closes with, so skipping and a check that
        // found nothing end the dialog the same way.
        close(2);
    }

    private void startCheck() {
        // Disables every button and bumps the counter; the id taken next is the one the Skip timer
        // must still match when it wakes.
        this.setButtonsEnabled(false, false, false);
        int requestId = this.nextRequestId();
        // Example: with the default 60 seconds, a result shown after 10 seconds bumps the counter,
        // so at 60 seconds the ids differ and this task returns without touching the buttons.
        this.executor.execute(() -> {
            ThreadUtils.sleepSeconds((double) skipDelaySeconds);
            synchronized (this) {
                if (this.requestCounter != requestId) {
                    return;
                }
            }

            this.setButtonsEnabled(true, false, true);
        });
        this.executor.execute(() -> {
            this.showProgress(UiStrings.ellipsize("Checking for new version"), null, null);
            // Checks again only when no release is cached, this time with the default proxy
            // timeouts and the dialog's shell scope.
            if (this.latestVersion == null) {
                DefaultUrlOpener opener = new DefaultUrlOpener(this.checkParams.getClientFactory(), this.checkParams.getClientFactory().createInitializer(this.getShellScope()));
                Pair2 result = runCheck(
                        this.checkParams,
                        ProxyConnector.defaultTimeouts,
                        opener,
                        this.getShellScope()
                );
                NullablePair error = (NullablePair) result.second;
                // A failure shows its message with Retry and Skip enabled and leaves latestVersion
                // null, so the next run checks again.
                if (error != null) {
                    this.showResult((String) error.first, "", true, true);
                    return;
                }

                this.latestVersion = (ReleaseInfo) result.first;
                // Nothing to install, so the dialog closes after the minimum delay.
                if (this.latestVersion == null) {
                    this.finishAfterMinimumDelay();
                    return;
                }
            }

            ResourceInfo artifact = this.latestVersion.getSignature();
            // Without a signature resource the release cannot be fetched here, so only a
            // manual-upgrade message is shown.
            if (artifact == null) {
                this.showResult("A manual upgrade is required to version " + this.latestVersion.getVersion(), "Automatically upgrading to this version is not possible.", true, true);
            } else {
                this.showProgress(UiStrings.ellipsize("Fetching version " + this.latestVersion.getVersion() + " (build " + this.latestVersion.getBuildNumber() + ")"), null, null);
                DefaultUrlOpener opener = new DefaultUrlOpener(this.checkParams.getClientFactory(), this.checkParams.getClientFactory().createInitializer(this.getShellScope()));
                // The manager runs on the dialog's executor, and FetchCallback is handed this
                // dialog to report back to.
                UpdateManager manager = new UpdateManager(this.checkParams.getUpdateInfo(), this.executor, this.checkParams.getListener());
                manager.scheduleFetch(artifact);
                manager.startFetch(true, this.checkParams.getSettings().isUpgradeInstallation(), opener, new FetchCallback(this), this.getShellScope());
            }
        });
    }

    final int nextRequestId() {
        // Increment and read happen in one synchronized block, so concurrent callers get distinct
        // ids.
        synchronized (this) {
            ++this.requestCounter;
            return this.requestCounter;
        }
    }

    final void restartApplication() {
        // Does nothing once the shell is disposed; otherwise an enabled restarter is asked to act,
        // and if it is not enabled the user is told to restart with Retry and Skip off.
        if ( !this.getShell().isDisposed()) {
            if (this.restarter.isEnabled()) {
                this.restarter.check();
            } else {
                this.showResult("Application needs to be restarted", null, false, false);
            }
        }
    }

    private void setButtonsEnabled(boolean enabled, boolean allowRetry, boolean allowSkip) {
        // Bumping the counter here means any button change, including the Skip task's own call,
        // cancels a pending Skip enable.
        this.nextRequestId();
        DisplayManager.syncExec(() -> {
            this.retryAction.setEnabled(enabled && allowRetry);
            this.skipAction.setEnabled(enabled && allowSkip);
            // The OK action shares the retry flag, so here Retry and proxy configuration are
            // switched together.
            this.getOkAction().setEnabled(enabled && allowRetry);
        }, this.getShell());
    }

    void showProgress(@NotNull String text, @Nullable Integer completed, @Nullable Integer count) {
        DisplayManager.syncExec(() -> {
            this.panel.showCard(this.progressContainer);
            this.statusLabel.setText(text);
            // The bar moves only when both counts are given; startCheck passes null for both,
            // leaving the bar as it was.
            if (completed != null && count != null) {
                WidgetFactory.updateProgressBar(completed, count, this.progressBar);
            }

        }, this.panel);
    }

    void showResult(@NotNull String message, @Nullable String result, boolean allowRetry, boolean allowSkip) {
        this.nextRequestId();
        DisplayManager.syncExec(() -> {
            this.panel.showCard(this.messageContainer);
            this.messageLabel.setText(message);
            // Null details become empty text, and newlines become spaces so the detail stays one
            // paragraph in the wrapping label.
            this.detailLabel.setText(StringUtils.nullToEmpty(result).replace("\n", " "));
            this.setButtonsEnabled(true, allowRetry, allowSkip);
        }, this.panel);
    }

    void finishAfterMinimumDelay() {
        long now = System.currentTimeMillis();
        // Example: started at 0 and finished at 500 ms gives a delay of 1500, so it sleeps 1.5
        // seconds; finishing at 2500 gives -500 and no sleep.
        long delay = this.startTime + 2000L - now;
        if (delay >= 0L) {
            ThreadUtils.sleepSeconds((double) delay / 1000.0);
        }

        DisplayManager.syncExec(() -> {
            close(2);
        }, this.getShell());
    }

    private static Pair2 runCheck(
            @NotNull UpdateCheckParams checkParams,
            @NotNull Connection connection,
            @NotNull UrlOpener opener,
            @Nullable ShellScope shellScope
    ) {
        // UpdateCheckCallback fills these holders while run executes, and they are read back once
        // it returns.
        ObjectHolder resultHolder = new ObjectHolder();
        NonNullHolder flag = new NonNullHolder(false);
        ObjectHolder errorHolder = new ObjectHolder();
        UpdateCheck.create(
                false,
                connection,
                opener,
                Collections.emptyMap(),
                new UpdateCheckCallback(flag, resultHolder, errorHolder),
                checkParams,
                shellScope
        ).run();
        NullablePair error = (NullablePair) errorHolder.getValue();
        // No stored error and a flag still false means no callback answered, which is reported as
        // Unknown error with no exception.
        if (error == null && !(Boolean) flag.getValue()) {
            error = new NullablePair("Unknown error", null);
        }

        // First is the release or null, second the error pair or null; both are non-null if a
        // release was stored before an error.
        return new Pair2((ReleaseInfo) resultHolder.getValue(), error);
    }
}
