/*
 * Manages the product license. It reads a signed license file or an evaluation file from the
 * license directory and resolves a status. It stores licenses that are applied or fetched from an
 * on-premise server, keeping rotating backups, and runs periodic activation and on-premise refresh
 * tasks. Call order matters: initialize must run before any method that uses the connector or
 * licenseParser. startLicenseClient must run before activateLicense, createUpdater, updateLicense
 * and startProfessionalTasks. setNotifications must run before the on-premise check and the
 * professional tasks. A ".url" file beside the primary license records the server that a stored
 * license came from.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActivationManager {

    /**
     * Each delay property is read in seconds and multiplied by 1000L into milliseconds, so a value
     * of 60 becomes 60000 ms before the first activation run.
     */
    private static final long initialActivationDelay =
            1000L * SystemProperties.getInt("debug.activationManager.activation.initialDelay", 0, 60, 60);

    /**
     * Delay before the next activation run after refreshActivation returns true; a value of 86400
     * gives one day.
     */
    private static final long periodicActivationDelay =
            1000L * SystemProperties.getInt("debug.activationManager.activation.periodicDelay", 0, 86400, 86400);

    /**
     * Shorter retry delay used after refreshActivation returns false.
     */
    private static final long errorActivationDelay =
            1000L * SystemProperties.getInt("debug.activationManager.activation.errorDelay", 0, 300, 300);

    /**
     * Maximum age in milliseconds for a stored activation file to count as recent;
     * refreshActivation skips the server when the file is both unexpired and younger than this.
     */
    private static final long fetchActivationDelay =
            1000L * SystemProperties.getInt("debug.activationManager.activation.fetchDelay", 0, 86400, 86400);

    /**
     * Repeat interval of the on-premise refresh started by scheduleOnPremiseCheck.
     */
    private static final long onPremiseLicenseDelay =
            1000L * SystemProperties.getInt("debug.activationManager.onPremiseLicense.delay", 0, 86400, 86400);

    private final String productName;
    /**
     * Supplies the primary, secondary and valid license paths and the license directory, and
     * parses license files and rates their status.
     */
    final FileBasedLicense licenseFiles;
    private final LicenseStatus productInfo;
    @NotNull private final Map settings;
    /**
     * Machine identification detected once at construction; it is sent with every evaluation,
     * on-premise and activation request and is also returned by getCachedLicenses.
     */
    final MachineId fileCache;
    /**
     * Virtual machine detection result, detected once and sent with the same requests as
     * fileCache.
     */
    private final VirtualMachineDetector eventLog;

    /**
     * Created in initialize; it verifies evaluation file bytes in readEvaluation and drives
     * updateLicense, so both need initialize first.
     */
    private EvaluationClient licenseParser;
    /**
     * Supplies the address sent with on-premise license requests and activation; it holds the
     * constructor default until initialize replaces it.
     */
    @NotNull private Supplier emailSupplier;
    LicenseState licenseListener;
    private ProxySettings configuration;
    private UrlOpener connector;
    /**
     * Created by startLicenseClient; until then activateLicense, createUpdater, updateLicense and
     * startProfessionalTasks have no client to call.
     */
    private SubscriptionLicenseUpdater licenseClient;
    private RegistrationLinks licenseEvents;
    private LicenseProvider licenseStorage;
    private NotificationService notifications;
    /**
     * Package-visible so that RestartNotification can read the handler when it builds and runs its
     * action.
     */
    AppRestarter restartHandler;
    /**
     * Set at most once through setCurrentState, on the first status resolution that finds a
     * license or an evaluation.
     */
    private LicenseInfo2 currentLicense;
    /**
     * The signed license recorded with currentLicense; it is null for an evaluation, and
     * refreshActivation only works when it is set.
     */
    @Nullable private SignedLicense pendingLicense;
    @Nullable EvaluationInfo evaluation;

    /**
     * Detection of the machine id and virtual machine runs here once; the connector and
     * licenseParser stay unset until initialize.
     */
    public ActivationManager(@NotNull final String productName,
            @NotNull final FileBasedLicense licenseFiles,
            @NotNull final LicenseStatus productInfo,
            @NotNull final Map settings) {
        this.productName = productName;
        this.licenseFiles = licenseFiles;
        this.productInfo = productInfo;
        this.settings = settings;
        this.emailSupplier = () -> GitUser.getCommitterName();
        this.fileCache = MachineId.detect();
        this.eventLog = VirtualMachineDetector.detect();
    }

    /**
     * Builds the URL opener from the proxy settings and gives the same opener and the new supplier
     * to the evaluation client, so evaluation, on-premise and activation requests share one proxy
     * setup.
     */
    public final void initialize(final Supplier emailSupplier,
            @NotNull final LicenseState licenseListener,
            @NotNull final ProxySettings configuration) {
        this.emailSupplier = emailSupplier;
        this.licenseListener = licenseListener;
        this.configuration = configuration;
        this.connector = new DefaultUrlOpener(configuration, (ShellScope) null);
        this.licenseParser = EvaluationClient.create(productName,
                this.productInfo.getDownloadUrl(),
                this.productInfo.getBuildNumber(),
                fileCache,
                eventLog,
                emailSupplier,
                connector);
    }

    @NotNull
    protected UrlOpener getConnector() {
        return connector;
    }

    /**
     * The licenseServerUrl system property, when set, replaces the default update URL. The
     * executor is handed to the updater, and startProfessionalTasks later reuses it through
     * getExecutor.
     */
    public final void startLicenseClient(@NotNull final Executor executor) {
        final String url = SystemProperties.getString("licenseServerUrl",
                SubscriptionLicenseUpdater.defaultLicenseUrl(GitUser.getAuthorEmail()));
        this.licenseClient = new SubscriptionLicenseUpdater(url, this.licenseFiles,
                this.licenseListener, this.configuration, executor);
    }

    /**
     * loadLicense(true) hides subscription licenses, so text is returned only for a
     * non-subscription license file found at the primary or secondary path.
     */
    @Nullable
    public final String getLicenseText() {
        final SignedLicense license = loadLicense(true);

        return license != null ? licenseFiles.getLicenseText(license) : null;
    }

    /**
     * Stays false until a status read has recorded a license; a recorded evaluation also counts as
     * valid here.
     */
    public final boolean hasValidLicense() {
        if (currentLicense == null) {
            return false;
        }

        final LicenseStatus2 status = licenseFiles.getLicenseStatus(currentLicense);

        return status == LicenseStatus2.VALID || status == LicenseStatus2.NON_COMMERCIAL_EXPIRED
                || status == LicenseStatus2.EVALUATION;
    }

    /**
     * Whether the license is to come from an on-premise license server that did not provide a
     * usable one.
     */
    public final boolean isOnPremiseFetchFailed() {
        return readLicenseUrl() != null && !getLicenseStatus().isUsable();
    }

    @NotNull
    public final LicenseStatus2 refreshOnPremiseLicense() {
        // When a server URL comes from the property or the .url file, a fresh fetch is tried
        // first. Any result other than VALID is logged, and the method falls back to re-reading
        // the primary file with the restart check enabled.
        final String on = readLicenseUrl();

        if (on != null) {
            final CacheKey on2 = fetchOnPremiseLicense(on);
            // The first field of the result holds the status; the other two hold the user-facing
            // title and detail text.
            final LicenseStatus2 status = (LicenseStatus2) on2.first;

            if (status == LicenseStatus2.VALID) {
                return status;
            }

            getLog().warn("Failed to fetch on-premise license (code=" + status.getCode() + ")");
        }

        return readLicense(true);
    }

    /**
     * Failures caught by the three handlers below, including a storeLicense rejection, come back
     * as BLACKLISTED with a title and detail for the user. Success returns the stored status with
     * empty texts.
     */
    @NotNull
    public final CacheKey fetchOnPremiseLicense(@NotNull final String url) {
        final String email = (String) emailSupplier.get();

        // A missing address stops the request before the network is contacted.
        if (StringUtils.isNullOrEmpty(email)) {
            return new CacheKey(LicenseStatus2.BLACKLISTED,
                    "Missing Git email address.",
                    "Your Git email address needs to be configured before requesting licenses"
                            + " from the on-premise server.");
        }

        try {
            final SignedLicense requestLicense = LicenseServerClient.create(url,
                    productName,
                    productInfo.getDownloadUrl(),
                    productInfo.getDescription2(),
                    productInfo.getBuildNumber(),
                    fileCache,
                    eventLog,
                    licenseFiles,
                    connector,
                    settings).requestLicense(email);
            // Rejects a license that is not VALID, and writes the URL beside the primary file so
            // later readLicenseUrl calls find this server.
            final LicenseStatus2 status2 = storeLicense(requestLicense, url);
            final Date cachedLicense = requestLicense.getInfo().getValidUntil();
            getLog().info("On-premise licenses updated from " + url + "; valid until "
                    + (cachedLicense != null ?
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cachedLicense) :
                    "<null>"));
            // Compares the fetched license with the one already recorded and may offer a restart.
            notifyRestartIfNeeded(requestLicense.getInfo());
            return new CacheKey(status2, "", "");
        } catch (LicenseDeniedException j) {
            getLog().error(j.getMessage());
            return new CacheKey(LicenseStatus2.BLACKLISTED,
                    "Failed to fetch license file.",
                    "The server has rejected access."
                            + " This usually indicates that you are not (yet) allowed to use "
                            + GitUser.getAuthorEmail() + ".");
        } catch (LicenseCodedException l) {
            getLog().error(l.getErrorCode() + " - " + l.getMessage());
            return new CacheKey(LicenseStatus2.BLACKLISTED, "Failed to fetch license file.",
                    l.getMessage());
        } catch (LicenseException | LicenseException2 i) {
            getLog().error(i.getMessage());
            return new CacheKey(LicenseStatus2.BLACKLISTED,
                    "Failed to fetch license file.",
                    "Please verify that the specified URL is correct or contact your administrator.");
        }
    }

    /**
     * Builds the same client as fetchOnPremiseLicense, but with getFileName() where that method
     * uses getDescription2(). It only calls checkServer and stores nothing; LicenseException goes
     * to the caller.
     */
    public void checkLicenseServer(@NotNull final String s) throws LicenseException {
        LicenseServerClient.create(s,
                this.productName,
                this.productInfo.getDownloadUrl(),
                this.productInfo.getFileName(),
                this.productInfo.getBuildNumber(),
                this.fileCache,
                this.eventLog,
                this.licenseFiles,
                this.connector,
                this.settings).checkServer();
    }

    /**
     * Looks only at the system property, unlike readLicenseUrl, which also reads the .url file.
     */
    public boolean hasLicenseServerUrl() {
        return getOpLicenseServerUrl() != null;
    }

    @NotNull
    public final LicenseStatus2 getLicenseStatus() {
        // Passing false means that resolving the status here never shows the restart notification.
        return this.readLicense(false);
    }

    @NotNull
    public final LicenseStatus2 applyLicense(@NotNull final SignedLicense license) throws LicenseException2 {
        // Storing with a null URL deletes the .url file, so a manually applied license no longer
        // counts as coming from an on-premise server.
        return storeLicense(license, null);
    }

    @NotNull
    public LicenseStatus2 activateLicense() {
        // Without a license file at either path the result is INVALID. Otherwise the subscription
        // updater checks the license and stores any newer one through the callback. The returned
        // status is whatever the primary file resolves to once checkLicense returns.
        final SignedLicense pendingLicense = this.loadLicense(false);

        if (pendingLicense == null) {
            return LicenseStatus2.INVALID;
        }

        this.licenseClient.checkLicense(newLicense -> {
            try {
                this.applyLicense(newLicense);
            } catch (LicenseException2 ex) {
                this.getLog().error(ex.message);
            }
        }, pendingLicense);
        return this.readLicense(true);
    }

    protected void setCurrentState(@NotNull final LicenseInfo2 currentLicense,
            @Nullable final SignedLicense pendingLicense, @Nullable final Evaluation evaluation) {
        // Only the first call takes effect; once any of the three fields is set, later calls leave
        // the recorded state unchanged.
        if (this.currentLicense != null || this.pendingLicense != null
                || this.evaluation != null) {
            return;
        }

        this.currentLicense = currentLicense;
        this.pendingLicense = pendingLicense;
        this.evaluation = evaluation != null ? new EvaluationInfo(evaluation) : null;
    }

    @Nullable
    public final SignedLicense loadLicense(final boolean b) {
        // The secondary path is only read when the primary one yields no license.
        SignedLicense product = this.licenseFiles.readLicense(this.licenseFiles.getPrimaryLicensePath());

        if (product == null) {
            product = this.licenseFiles.readLicense(this.licenseFiles.getSecondaryLicensePath());
        }

        if (product == null) {
            return null;
        }

        // With b true a subscription license, one whose getSubscriptionTo() is non-null, is
        // treated as absent.
        if (b && product.getInfo().getSubscriptionTo() != null) {
            return null;
        }

        return product;
    }

    @Nullable
    public final Path getLicensePath() {
        return this.licenseFiles.getValidLicensePath();
    }

    @NotNull
    public final RegistrationLinks getLicenseEvents() {
        return this.licenseEvents;
    }

    public final void setLicenseEvents(@NotNull final RegistrationLinks licenseEvents) {
        this.licenseEvents = licenseEvents;
    }

    @NotNull
    protected final LicenseInfo2 getCurrentLicense() {
        return this.currentLicense;
    }

    @Nullable
    protected final SignedLicense getPendingLicense() {
        return this.pendingLicense;
    }

    @Deprecated
    public final LicenseState getLicenseListener() {
        return this.licenseListener;
    }

    public LicenseDetails createLicenseView() {
        return new LicenseDetails(this,
                this.currentLicense);
    }

    /**
     * applyLicense already rejects licenses that are not VALID. The extra status check runs only
     * when nothing has been recorded yet, and it accepts VALID or NON_COMMERCIAL_EXPIRED.
     */
    public final void installLicense(@NotNull final SignedLicense license) throws LicenseException2 {
        applyLicense(license);
        if (this.currentLicense == null) {
            final LicenseStatus2 licenseStatus = getLicenseStatus();
            if (licenseStatus != LicenseStatus2.VALID && licenseStatus != LicenseStatus2.NON_COMMERCIAL_EXPIRED) {
                throw new LicenseException2("The license file seems to be invalid.",
                        "Please exit " + GitUser.getAuthorEmail()
                                + " and retry. If that fails, please contact the support at "
                                + GitUser.getCommitterName() + ".");
            }
        }
    }

    /**
     * Writes the evaluation bytes to the "evaluation" file, removes a zero-length primary license
     * file, and then re-reads the status, which must come back as EVALUATION.
     */
    public final void writeEvaluation(@NotNull final Evaluation evaluation) throws LicenseException2 {
        final Path path = getEvaluationPath();

        try (final OutputStream out = Files.newOutputStream(path)) {
            FileUtils2.copyStream(new ByteArrayInputStream(evaluation.getData()), out);
        } catch (IOException e) {
            throw new LicenseException2("Failed to write the evaluation file.",
                    "Maybe you don't have the necessary permissions to write to '"
                            + PathAliases.replaceAliases(path.getParent()) + "'?");
        }

        try {
            final Path primaryLicensePath = this.licenseFiles.getPrimaryLicensePath();
            // Only an empty regular file is deleted; a failed delete is logged and does not stop
            // the check below.
            if (Files.isRegularFile(primaryLicensePath) && Files.size(primaryLicensePath) == 0L) {
                Files.deleteIfExists(primaryLicensePath);
            }
        } catch (IOException e) {
            this.getLog().warn("Failed to delete license file: " + e.getMessage());
        }

        // A usable license file makes the status VALID rather than EVALUATION, so this also throws
        // in that case, as well as when the written data does not verify or has run out.
        if (this.getLicenseStatus() != LicenseStatus2.EVALUATION) {
            throw new LicenseException2("The received evaluation license seems to be invalid.",
                    "Please exit " + GitUser.getAuthorEmail()
                            + " and retry. If that fails, please contact the support at "
                            + GitUser.getCommitterName() + ".");
        }
    }

    @NotNull
    public final LicenseFileRegistrar createUpdater(@Nullable final LicenseStatus2 s) {
        final SignedLicense pendingLicense;
        // The current license goes into the request only for a known status other than BLACKLISTED
        // or EVALUATION_EXPIRED; otherwise the request starts without one.
        if (s != null && s != LicenseStatus2.BLACKLISTED && s != LicenseStatus2.EVALUATION_EXPIRED) {
            pendingLicense = this.loadLicense(false);
        } else {
            pendingLicense = null;
        }

        return this.licenseClient.createRequest(pendingLicense);
    }

    @NotNull
    public final LicenseProvider getLicenseStorage() {
        return this.licenseStorage;
    }

    public final void setLicenseStorage(@NotNull final LicenseProvider licenseStorage) {
        this.licenseStorage = licenseStorage;
    }

    public final void setNotifications(@NotNull final NotificationService notificationBar,
            final AppRestarter restartHandler) {
        this.notifications = notificationBar;
        this.restartHandler = restartHandler;
    }

    public final void updateLicense(@NotNull final EvaluationCallback evaluationCallback,
            @NotNull final UiThreadExecutor uiThreadExecutor) {
        this.licenseClient.requestAsync(this.licenseParser, evaluationCallback, uiThreadExecutor);
    }

    /**
     * Needs setNotifications first. Only a professional license type schedules the update checker,
     * and it runs on the license client's executor.
     */
    public final void startProfessionalTasks() {
        Assertions.requireNotNull(this.notifications);
        if (this.createLicenseView().getType() == LicenseType.professional) {
            final LicenseUpdateChecker licenseUpdateChecker = new LicenseUpdateChecker(this.notifications,
                    this.licenseListener, this.licenseClient, this);
            this.licenseClient.getExecutor().execute(licenseUpdateChecker::scheduleCheck);
        }
    }

    @Nullable
    public final EvaluationInfo getEvaluation() {
        return evaluation;
    }

    public void scheduleActivation(@NotNull final Executor executor) {
        // After the initial delay each run calls refreshActivation on the executor and then
        // reschedules itself. True uses the periodic delay and false the error delay. Null,
        // meaning no pending license or an on-premise one, ends the cycle. With values 60, 86400
        // and 300 this gives a first run after one minute, then daily runs, or retries every five
        // minutes after a failure.
        DelayedTask.scheduleWithSelf(initialActivationDelay, task -> {
            executor.execute(() -> {
                final Boolean refreshActivation = refreshActivation((String) emailSupplier.get(), fetchActivationDelay);
                if (refreshActivation == null) {
                    return;
                }
                task.setDelay(refreshActivation ? periodicActivationDelay : errorActivationDelay);
                task.schedule();
            });
        });
    }

    public void scheduleOnPremiseCheck(@NotNull final Executor executor) {
        Assertions.requireNotNull(this.notifications);

        // The URL is checked once, when scheduling, so a server configured later is not picked up
        // by this call.
        if (readLicenseUrl() == null) {
            return;
        }

        // Each run refreshes the license and then warns when the recorded on-premise license was
        // issued at least warningDays ago or has no issue date.
        DelayedTask.startRepeating(onPremiseLicenseDelay, () -> {
            executor.execute(() -> {
                this.refreshOnPremiseLicense();
                if (!this.currentLicense.isOnPremise()) {
                    return;
                }

                Date issuedAt;

                try {
                    // An unreadable IssuedAt property ends this run without a notification.
                    issuedAt = this.currentLicense.getProperties().getDate("IssuedAt", true);
                } catch (ConfigException ex) {
                    return;
                }

                final int warningDays = SystemProperties.getInt("license.onPremise.issueAtWarning", 0, 100, 30);

                // With warningDays 30, a license issued 10 days ago returns here, while one issued
                // 45 days ago, or one with no IssuedAt, goes on to the warning.
                if (issuedAt != null && ChronoUnit.DAYS.between(issuedAt.toInstant(), new Date().toInstant()) < warningDays) {
                    return;
                }

                final Date validUntil = this.currentLicense.getValidUntil();
                // Without an expiry date there is no date to show, so no warning is raised.
                if (validUntil == null) {
                    return;
                }

                new OutdatedLicenseNotification(this,
                        "on-premise-license-outdated",
                        null,
                        "Your license certificate is outdated.",
                        Severity.WARNING,
                        null,
                        true,
                        this.notifications,
                        validUntil).show();
            });
        });
    }

    @NotNull
    public List getCachedLicenses() {
        // Returns the detected machine ids.
        return this.fileCache.getMachineIds();
    }

    @NotNull
    public final VirtualMachineDetector getEventLog() {
        return this.eventLog;
    }

    @NotNull
    private LicenseStatus2 readLicense(final boolean b) {
        SignedLicense applyLicense = null;
        try {
            applyLicense = this.licenseFiles.parseLicense(
                    new FileLicenseSource(this.licenseFiles.getPrimaryLicensePath()));
        } catch (IOException | ConfigException ignored) {
        }

        return resolveLicenseStatus(applyLicense, b);
    }

    @NotNull
    private LicenseStatus2 storeLicense(@NotNull final SignedLicense license, @Nullable final String url) throws LicenseException2 {
        final Path primaryLicensePath = this.licenseFiles.getPrimaryLicensePath();
        final LicenseStatus2 status = resolveLicenseStatus(license, false);

        if (status != LicenseStatus2.VALID) {
            throw new LicenseException2("License file is not valid.",
                    "The specified/retrieved license file is not valid.");
        }

        try {
            if (Files.exists(primaryLicensePath)) {
                // The existing primary file is moved to a unique name starting with
                // license-replaced- and the yyMMdd-HHmmss time. The temp file is created and
                // deleted only to reserve that name for the move.
                final String format = new SimpleDateFormat("yyMMdd-HHmmss").format(new Date());
                final String licenseFilePrefix = "license-replaced-";
                final Path tempFileIn = FileUtils2.createTempFileIn(
                        licenseFilePrefix + format + '-', null, primaryLicensePath.getParent());
                PathUtils.deleteFile(tempFileIn);
                PathUtils.moveFile(primaryLicensePath, tempFileIn);

                // The directory listing is copied into a mutable list so that the names not
                // starting with the backup prefix can be removed in place.
                final List dirEntries = new ArrayList(Files.list(primaryLicensePath.getParent()).toList());

                final Iterator iterator = dirEntries.iterator();
                while (iterator.hasNext()) {
                    if (!(((Path) iterator.next()).getFileName().toString().startsWith(
                            licenseFilePrefix))) {
                        iterator.remove();
                    }
                }
                // keep only the three most recently modified backups
                (dirEntries).sort((Comparator<Path>) (a, b) -> -Long.compare(PathUtils.getLastModifiedMillis(a), PathUtils.getLastModifiedMillis(b)));
                // After the newest-first sort removeLast drops the oldest backup, so with five
                // backups the two oldest are deleted.
                while (dirEntries.size() > 3) {
                    PathUtils.deleteFile((Path) (dirEntries).removeLast());
                }
            }

            try (final OutputStream out = Files.newOutputStream(primaryLicensePath)) {
                // The license's signature bytes become the new primary license file.
                FileUtils2.copyStream(new ByteArrayInputStream(license.getSignature()), out);
            }

            final Path licenseUrlPath = getLicenseUrlPath();
            // A server URL marks the license as coming from an on-premise server; without one, any
            // old .url file is removed.
            if (url != null) {
                Files.writeString(licenseUrlPath, url);
            } else {
                Files.deleteIfExists(licenseUrlPath);
            }
        } catch (IOException e) {
            getLog().error("Failed to write license file " + primaryLicensePath, e);
            throw new LicenseException2("Failed to write the license file.",
                    "Maybe you don't have the necessary permissions to write to '"
                            + PathAliases.replaceAliases(primaryLicensePath.getParent()) + "'?");
        }

        return status;
    }

    @NotNull
    LicenseStatus2 resolveLicenseStatus(@Nullable SignedLicense license,
            final boolean b) {
        LicenseStatus2 status = null;
        if (license != null) {
            status = licenseFiles.getLicenseStatus(license.getInfo());
        }

        if (license != null && license.getInfo().getSubscriptionTo() != null
                && status != LicenseStatus2.VALID) {
            return status;
        }

        if (status == LicenseStatus2.NON_COMMERCIAL_LIMIT) {
            return status;
        }

        Pair pair;

        if (license == null || status == LicenseStatus2.EXPIRED
                || status == LicenseStatus2.UPDATE_REQUIRED) {
            // A null pair keeps the original license and status; a non-null one replaces both.
            pair = licenseFiles.checkForUpdate(null);
            if (pair != null) {
                license = (SignedLicense) pair.first;
                status = (LicenseStatus2) pair.second;
            }
        }

        // NON_COMMERCIAL_EXPIRED is reported as VALID, and the license is recorded the same way.
        if (license != null && (status == LicenseStatus2.VALID
                || status == LicenseStatus2.NON_COMMERCIAL_EXPIRED)) {
            final LicenseInfo2 info = license.getInfo();
            this.setCurrentState(info, license, null);
            if (b) {
                this.notifyRestartIfNeeded(info);
            }
            return LicenseStatus2.VALID;
        }

        final Evaluation readEvaluation = this.readEvaluation();
        if (readEvaluation == null) {
            // With no usable license and no verified evaluation file the result is INVALID.
            return LicenseStatus2.INVALID;
        }

        // the evaluation runs for seven days; the clock may not go beyond three more days
        final Date validUntil = readEvaluation.getValidUntil();
        final long currentTimeMillis = System.currentTimeMillis();
        // For example, an evaluation dated day 0 gives n at day 7; after n the status is
        // EVALUATION_EXPIRED, and the ceiling passed below is day 10.
        final long n = validUntil.getTime() + 604800000L;
        if (currentTimeMillis > n) {
            return LicenseStatus2.EVALUATION_EXPIRED;
        }

        ClockTamperDetector.limitMaxTime(n + 259200000L);

        // The recorded license spans from the evaluation's date to n, and the evaluation itself is
        // kept for getEvaluation.
        this.setCurrentState(licenseFiles.createLicense(validUntil,
                new Date(n)), null, readEvaluation);
        return LicenseStatus2.EVALUATION;
    }

    private void notifyRestartIfNeeded(@NotNull final LicenseInfo2 info) {
        // The same object means nothing changed; only a different license is compared.
        if (this.currentLicense == info) {
            return;
        }

        // current license ends within ten days and the new one extends it by at least three days
        final Date validUntil = this.currentLicense.getValidUntil();
        final Date validUntil2 = info.getValidUntil();
        // For example, a current license ending in 5 days and a new one ending in 30 days extend
        // it by 25 days, so the restart notice shows. A current license ending in 20 days is
        // outside the ten-day window, so nothing is shown.
        if (validUntil != null && validUntil.getTime() <= System.currentTimeMillis() + 864000000L
                && (validUntil2 == null
                || validUntil2.getTime() - validUntil.getTime() >= 259200000L)) {
            new RestartNotification(this,
                    "license-needs-restart",
                    null,
                    "New license certificate requires restart",
                    Severity.WARNING,
                    null,
                    true,
                    this.notifications).show();
        }
    }

    @Nullable
    final String readLicenseUrl() {
        // The system property takes precedence over the .url file that storeLicense writes.
        final String opLicenseServerUrl = getOpLicenseServerUrl();
        if (opLicenseServerUrl != null) {
            return opLicenseServerUrl;
        }

        try {
            return Files.readString(this.getLicenseUrlPath());
        } catch (NoSuchFileException ignored) {
            return null;
        } catch (IOException e) {
            this.getLog().error(e.getMessage(), e);
            return null;
        }
    }

    private Path getLicenseUrlPath() {
        // The URL file sits beside the primary license, with ".url" appended to its file name.
        final Path primaryLicensePath = this.licenseFiles.getPrimaryLicensePath();
        return primaryLicensePath.getParent()
                .resolve(primaryLicensePath.getFileName().toString() + ".url");
    }

    @Nullable
    private Boolean refreshActivation(@Nullable final String s,
            final long l) {
        // Returns null when there is nothing to activate, which stops the scheduleActivation
        // cycle.
        if (this.pendingLicense == null) {
            return null;
        }

        if (this.pendingLicense.getInfo().isOnPremise()) {
            return null;
        }

        final ActivationRequest request = ActivationRequest.create(this.productName,
                this.productInfo.getDownloadUrl(),
                this.productInfo.getBuildNumber(),
                this.fileCache,
                this.eventLog,
                this.connector);
        final Path activationPath = getActivationPath();

        boolean serverActivationSuccessful = false;

        try {
            // Tries the stored activation file first. If it verifies, is unexpired and was issued
            // within l milliseconds, the server is not contacted.
            final Validity activateFromFile = request.activateFromFile(activationPath);
            final Date now = new Date();
            serverActivationSuccessful = activateFromFile != null
                    && activateFromFile.getExpiry().after(now);
            final boolean fileHasBeenFetchedRecently = activateFromFile != null
                    && activateFromFile.getIssued().getTime() > now.getTime() - l;
            if (serverActivationSuccessful && fileHasBeenFetchedRecently) {
                return true;
            }
        } catch (LicenseException e) {
            this.getLog().warn(e.getMessage());
        }

        try {
            // Otherwise a new activation is requested with the given address, and its digest
            // overwrites the activation file.
            Files.write(activationPath, request.activate(s, this.pendingLicense).getDigest());
            return Boolean.TRUE;
        } catch (LicenseException | IOException e) {
            this.getLog().warn(e.getMessage());
            // On failure the result is whether the stored file was still unexpired. For example,
            // with l at one day, a file issued two days ago that has not expired gives true, so
            // the periodic delay applies.
            return serverActivationSuccessful;
        }
    }

    @Nullable
    private Evaluation readEvaluation() {
        try {
            final byte[] allBytes = Files.readAllBytes(this.getEvaluationPath());
            return this.licenseParser.confirmEvaluation(allBytes);
        } catch (NoSuchFileException ignored) {
            return null;
        } catch (IOException | LicenseException e) {
            this.getLog().warn(e.getMessage());
            return null;
        }
    }

    @NotNull
    private Path getEvaluationPath() {
        return this.licenseFiles.getLicenseDirectory().resolve("evaluation");
    }

    @NotNull
    private Path getActivationPath() {
        return this.licenseFiles.getLicenseDirectory().resolve("activation");
    }

    @Nullable
    private static String getOpLicenseServerUrl() {
        // The opLicenseServer.url system property, or null when it is unset.
        return SystemProperties.getString("opLicenseServer.url", (String) null);
    }

    private static Logger2 getLog() {
        return Log.getLogger("sc.license.activationManager");
    }
}
