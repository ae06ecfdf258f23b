/*
 * Sends the stored license to the license server and turns the reply into listener callbacks. It
 * also builds registration requests and runs evaluation requests on its executor. checkLicense
 * posts the license signature and reads the reply through a LimitedInputStream with limit 10_000.
 * It then records the check time and dispatches on the first byte: 1 is a user message, 2 is
 * license data. The checkForLatest system property adds a parameter to the request URL and makes
 * LicenseUpdateChecker skip its interval tiers.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SubscriptionLicenseUpdater {

	private static final Logger2 log = Log.getLogger("sc.license.updater");
	public static final boolean checkForLatest = SystemProperties.getBoolean("startup.checkForLatestSubscriptionLicense", false);

	private final URL url;
	private final FileBasedLicense licenseParser;
	private final LicenseState licenseState;
	private final Executor executor;
	private final ProxySettings proxySettings;

	public static String defaultLicenseUrl(@NotNull String product) {
		return licenseUrl(product, 3);
	}

	public static String licenseUrl(@NotNull String product, int maxLicenseFormat) {
		return "https://api.licensing.example/api/licenses?requestLicense&maxLicenseFormat=" + maxLicenseFormat + "&product=" + product;
	}

	public SubscriptionLicenseUpdater(@NotNull String licenseUrl,
		@NotNull FileBasedLicense licenseParser,
		@NotNull LicenseState licenseState,
		@NotNull ProxySettings proxySettings,
		@NotNull Executor executor) {

		this.licenseParser = licenseParser;
		this.licenseState = licenseState;
		this.executor = executor;
		this.proxySettings = proxySettings;

		try {
			// A malformed URL is reported as a BugException, so callers never see a checked
			// exception here.
			url = URI.create(licenseUrl + (checkForLatest ? "&forceSend" : "")).toURL();
		} catch (MalformedURLException e) {
			throw new BugException(e);
		}
	}

	@NotNull
	public LicenseFileRegistrar createRequest(@Nullable final SignedLicense currentEvaluationLicense) {
		return new DefaultLicenseRegistrar(currentEvaluationLicense, this, licenseParser, proxySettings);
	}

	public Executor getExecutor() {
		return executor;
	}

	/**
	 * Executes the request asynchronously.
	 */
	public void requestAsync(@NotNull EvaluationClient client, EvaluationCallback requestListener, UiThreadExecutor uiThreadExecutor) {
		// The thread check runs on the caller's thread. The evaluation request itself runs later
		// on the executor.
		DisplayManager.checkSwtThread();
		executor.execute(() -> EvaluationRequester.requestEvaluation(requestListener, client, uiThreadExecutor));
	}

	public void checkLicense(LicenseUpdateListener listener, SignedLicense license) {
		try {
			HttpURLConnection urlConn = (HttpURLConnection)new DefaultUrlOpener(proxySettings, (ShellScope) null).openConnection(url);
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setRequestMethod("POST");
			urlConn.connect();

			try (OutputStream os = urlConn.getOutputStream()) {
				// The request body is the current license's signature. The same bytes are compared
				// with the new license's signature below.
				byte[] licenseSerialized = license.getSignature();
				os.write(licenseSerialized);
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream(5_000);
			FileUtils2.copyStream(new LimitedInputStream(FileUtils2.openInputStream(urlConn), 10_000L), baos);
			byte[] result = baos.toByteArray();

			// Recorded only after the reply has been read, so connection or read failures leave
			// the previous time in place. Empty, message and license replies all count as a check.
			licenseState.recordCheckTime();

			if (result.length == 0) {
				listener.onEmptyResponse();
				return;
			}

			final byte type = result[0];
			// 1: message for the user, 2: license data
			if (type == 1) {
				// A message needs at least the type and flags bytes. The rest, from offset 2, is
				// read as Properties text in ISO-8859-1, and message or info is null if its key is
				// absent.
				if (result.length < 2) {
					log.warn("invalid message result");
					listener.onInvalidMessage();
					return;
				}
				// The signed byte is widened to int. The callback keeps only its low two bits, so
				// 0x82 gives 0xFFFFFF82 & 3 = 2, which is ERROR.
				final byte flags = result[1];
				Properties props = new Properties();
				props.load(new ByteArrayInputStream(result, 2, result.length - 2));

				listener.showMessage("scLicenseUpdaterMessage",
					props.getProperty("message"), props.getProperty("info"), flags);
				return;
			} else if (type == 2) {
				// The license data starts right after the type byte. A ConfigException ends in
				// onError below, as an unknown type byte does.
				try {
					SignedLicense newLicense = licenseParser.parseLicense(new ByteArrayStreamSource(result, 1));
					LicenseStatus2 status = licenseParser.getLicenseStatus(newLicense.getInfo());
					// A parsed license that is not VALID is reported through its status and never
					// passed to newLicense.
					if (status != LicenseStatus2.VALID) {
						log.info("New license: " + status.getCode());
						listener.onLicenseState(status);
						return;
					}

					byte[] newSignature = newLicense.getSignature();
					// A signature equal to the one just sent means the server had nothing newer.
					if (Arrays.equals(license.getSignature(), newSignature)) {
						listener.onUnchanged();
						return;
					}

					listener.newLicense(newLicense);

					return;
				} catch (ConfigException ignored) {
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			log.error("Could not check subscription license state", e);
		}
		// Reached for unknown type bytes, parse failures, and logged I/O or argument errors.
		listener.onError();
	}

	public String getHost() {
		return url.getHost();
	}
}
