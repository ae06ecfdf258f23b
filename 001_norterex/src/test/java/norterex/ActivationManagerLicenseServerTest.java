package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.license.LicenseServerStub;

/**
 * The licence client against the always-refusing licence stand-in on localhost: every request is
 * refused and the status the program derives stays not valid.
 */
class ActivationManagerLicenseServerTest {

	private static LicenseServerStub server;

	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		// The identity can be set once per JVM, and another test may have set it already.
		try {
			GitUser.getAuthorEmail();
		} catch (IllegalStateException notYetSet) {
			// the product identity, as the launcher sets it
			GitUser.setIdentity("NorteRex", "NorteRex", "support@examplesoft.example", "sales@examplesoft.example", "examplesoft");
		}
		// Port 0: any free port.
		server = LicenseServerStub.start(0);
		System.setProperty(SystemProperties.prefixKey("licenseServerUrl"), server.getSubscriptionUrl());
		System.setProperty(SystemProperties.prefixKey("licenseServer.url"), server.getLicensingUrl());
	}

	@AfterAll
	static void stopServer() {
		System.clearProperty(SystemProperties.prefixKey("opLicenseServer.url"));
		server.close();
	}

	private ActivationManager createManager() {
		// as LicenseValidator: defaults directory, then the settings directory as target
		FileBasedLicense files = new FileBasedLicense(dir.resolve("defaults"), "license", NorteRexBuild.getInstance());
		files.setTargetDirectory(dir);
		ActivationManager manager = new ActivationManager("NorteRex", files, NorteRexBuild.getInstance(), Map.of());
		manager.initialize(() -> "dev@example.org", new LicenseState(SettingsSection.create()),
				new ProxySettings(SettingsSection.create(), ProxySyncFactory.create()));
		// Runnable::run does the client's work on the calling thread, so it is done by the time
		// the asserts run.
		manager.startLicenseClient(Runnable::run);
		return manager;
	}

	@Test
	void onPremiseServerRefusesAndLicenceStaysInvalid() throws Exception {
		ActivationManager manager = createManager();
		System.setProperty(SystemProperties.prefixKey("opLicenseServer.url"), server.getBaseUrl());

		// The refresh reports INVALID, while the fetch itself reports the refusal as BLACKLISTED.
		assertEquals(LicenseStatus2.INVALID, manager.refreshOnPremiseLicense());
		assertTrue(server.getRequests().contains("POST /v1/licenseOp"), server.getRequests().toString());
		CacheKey refused = manager.fetchOnPremiseLicense(server.getBaseUrl());
		assertEquals(LicenseStatus2.BLACKLISTED, refused.first);
		assertTrue(manager.isOnPremiseFetchFailed());
		assertFalse(manager.hasValidLicense());
		// a refusal stores nothing, not even the server's URL
		assertFalse(Files.exists(dir.resolve("license")));
		assertFalse(Files.exists(dir.resolve("license.url")));

		LicenseException notAuthorized = assertThrows(LicenseException.class,
				() -> manager.checkLicenseServer(server.getBaseUrl()));
		assertTrue(notAuthorized.getMessage().contains("401"), notAuthorized.getMessage());
	}

	@Test
	void evaluationRequestIsDeniedAndNoEvaluationStarts() {
		// the evaluation URL is fixed when the client class loads: only meaningful if that was here
		assumeTrue(EvaluationClient.resolveUrl("evaluate").getPort() == server.getPort());
		// The other test sets the on-premise URL; it is cleared here so the evaluation is not sent
		// there.
		System.clearProperty(SystemProperties.prefixKey("opLicenseServer.url"));
		ActivationManager manager = createManager();
		EvaluationClient client = EvaluationClient.create("NorteRex", NorteRexBuild.getInstance().getDownloadUrl(),
				NorteRexBuild.getInstance().getBuildNumber(), manager.fileCache, manager.getEventLog(),
				() -> "dev@example.org", manager.getConnector());
		List<String> outcomes = new ArrayList<>();

		// Runnable::run again: the callback has fired before the assert.
		EvaluationRequester.requestEvaluation(new EvaluationCallback() {
			public void onLicenseReceived(Evaluation evaluation) { outcomes.add("received"); }
			public void onEvaluationUnavailable(String message, String linkTarget, EvaluationClient fetcher) { outcomes.add("unavailable"); }
			public void onExpired() { outcomes.add("expired"); }
			public void onAlreadyRequested() { outcomes.add("alreadyRequested"); }
			public void onRequestFailed(String title, String message, boolean retryable) { outcomes.add("failed"); }
		}, client, Runnable::run);

		assertEquals(List.of("expired"), outcomes);
		assertTrue(server.getRequests().contains("POST /v1/evaluate"), server.getRequests().toString());
		assertEquals(LicenseStatus2.INVALID, manager.getLicenseStatus());
		assertFalse(manager.hasValidLicense());
	}
}
