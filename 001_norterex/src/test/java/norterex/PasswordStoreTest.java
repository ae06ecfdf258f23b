package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.transport.ssh.SshCredentials;

/**
 * The password store (the "passwords" file): master password, the HTTP credentials the login
 * dialog stores, the proxy password and the tokens of hosting accounts, read back after a restart
 * as the credential helper and the hosting providers read them.
 */
class PasswordStoreTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void identity() {
		SettingsPersistenceTest.identity();
	}

	/**
	 * The user at the master password dialogs, answering with the given password.
	 */
	private static PasswordService user(String masterPassword) {
		return new PasswordService() {
			@Override
			public void startCheck(PasswordStoreFile store, StreamingCallback callback) {
				callback.accept(masterPassword);
			}

			@Override
			public void startStore(PasswordStoreFile store, StreamingCallback callback) {
				callback.accept(masterPassword);
			}

			@Override
			public void showMessage(String title, String text, String value, String details) {
			}
		};
	}

	private static TokenStore unlock(AppModel model, String masterPassword) {
		TokenStore[] store = new TokenStore[1];
		model.getPasswordStore().getStoreAsync(user(masterPassword), tokens -> store[0] = (TokenStore) tokens);
		return store[0];
	}

	/**
	 * What the login dialog does for a password with "store" checked.
	 */
	private static void storeLogin(AppModel model, String url, String user, String password) {
		StoredHttpPassword entry = StoredHttpPassword.create(url, model.getFileIndex().getPasswordStore());
		entry.setUserName(user);
		entry.getPasswordHolder().setSecret(password);
		model.getFileIndex().savePassword(entry);
	}

	/**
	 * The credential helper's answer for the URL, as CredentialHelperCommand asks it of the running
	 * application without a window ("--silent").
	 */
	private static Pair helperAnswer(AppModel model, String url) {
		AutoCredentialProvider noHostingProvider = new AutoCredentialProvider() {
			@Override
			public GeneratedCredentials generateCredentials(ResourceUri uri) {
				return null;
			}

			@Override
			public void forgetCredentials(ResourceUri uri) {
			}
		};
		return new AuthHandler(1, ResourceUri.parse(url), model.getFileIndex(), noHostingProvider, new DefaultCredentialCache(), null)
			.authenticate(url, null);
	}

	@Test
	void loginStoredUnderMasterPasswordIsAnsweredAfterRestartOnceUnlocked() throws Exception {
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		AppModel model = SettingsPersistenceTest.start(paths);
		// a new store first asks for a master password
		assertNotNull(unlock(model, "master"));
		storeLogin(model, "https://host.test", "alice", "secret");
		model.saveAll();
		assertFalse(Files.readString(paths.getSettingsPath().resolve("passwords")).contains("secret"));

		AppModel restarted = SettingsPersistenceTest.start(paths);
		assertNull(helperAnswer(restarted, "https://host.test"));
		assertNull(unlock(restarted, "wrong"));
		assertNull(helperAnswer(restarted, "https://host.test"));
		assertNotNull(unlock(restarted, "master"));
		Pair answer = helperAnswer(restarted, "https://host.test");
		assertEquals(List.of("alice", "secret"), List.of(answer.first, answer.second));
	}

	@Test
	void withoutMasterPasswordTheStoreIsOpenAndAChangedOneKeepsTheData() throws Exception {
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		AppModel model = SettingsPersistenceTest.start(paths);
		assertNotNull(unlock(model, ""));
		storeLogin(model, "https://host.test", "alice", "secret");
		model.saveAll();

		AppModel restarted = SettingsPersistenceTest.start(paths);
		PasswordStoreFile store = (PasswordStoreFile) restarted.getPasswordStore();
		assertFalse(store.hasPassword());
		assertEquals("secret", helperAnswer(restarted, "https://host.test").second);

		store.changePassword("", "new");
		assertThrows(java.security.GeneralSecurityException.class, () -> store.changePassword("", "other"));
		restarted.getFileIndex().findPassword("https://host.test").getPasswordHolder().setSecret("changed");
		restarted.saveAll();

		AppModel again = SettingsPersistenceTest.start(paths);
		PasswordStoreFile reloaded = (PasswordStoreFile) again.getPasswordStore();
		assertTrue(reloaded.hasPassword());
		assertFalse(reloaded.checkPassword(""));
		assertNotNull(unlock(again, "new"));
		assertEquals("changed", helperAnswer(again, "https://host.test").second);
	}

	@Test
	void sshLoginsAreSavedAtExitWhileAKeyPassphraseIsInUse() throws Exception {
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		AppModel model = SettingsPersistenceTest.start(paths);
		unlock(model, "master");
		CredentialFileStore credentials = model.getFileIndex();
		SshCredentials password = SshCredentials.create("git", "ssh.test", credentials.getSshSettings());
		password.getPassword().setSecret("sshpw");
		credentials.storeSession(password);
		SshCredentials key = SshCredentials.create("git", "key.test", credentials.getSshSettings());
		key.setPrivateKey(dir.resolve("id_ed25519"));
		credentials.storeSession(key);
		// the passphrase the SSH connection asked for in this session
		credentials.createHandler(dir.resolve("id_ed25519")).setSecret("passphrase");
		model.saveAll();

		AppModel restarted = SettingsPersistenceTest.start(paths);
		unlock(restarted, "master");
		assertEquals("sshpw", restarted.getFileIndex().findSession("ssh.test", "git").getPassword().getSecret());
		assertEquals(dir.resolve("id_ed25519"), restarted.getFileIndex().findSession("key.test", "git").getPrivateKey());
	}

	@Test
	void proxySettingsAndPasswordSurviveARestart() throws Exception {
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		AppModel model = SettingsPersistenceTest.start(paths);
		unlock(model, "master");
		// as the proxy page saves its fields, then hands the password over
		ProxySettings proxy = model.getSettings().getProxySettings();
		proxy.setUser("puser");
		proxy.setHost("proxy.test");
		proxy.setPort(8080);
		proxy.setAutoDetect(false);
		proxy.createSync(null).runSynced("ppass", () -> {});
		model.saveAll();

		AppModel restarted = SettingsPersistenceTest.start(paths);
		ProxySettings loaded = restarted.getSettings().getProxySettings();
		assertEquals(List.of("proxy.test", 8080, "puser"), List.of(loaded.getProxyHost(), loaded.getPort(), loaded.getProxyUser()));
		assertThrows(ProxySyncException.class, () -> loaded.createSync(null));
		unlock(restarted, "master");
		assertEquals("ppass", loaded.createSync(null).getPassword());

		// "no proxy" keeps the host for later, but nothing is synced
		loaded.setHost(null);
		assertNull(loaded.getProxyHost());
		assertEquals("proxy.test", loaded.getHost());
		assertEquals(ProxySync.NO_OP, loaded.createSync(null));
	}

	@Test
	void proxyPasswordGoesToTheProxyOnly() throws Exception {
		AppModel model = SettingsPersistenceTest.start(SettingsPersistenceTest.paths(dir));
		unlock(model, "master");
		ProxySettings proxy = model.getSettings().getProxySettings();
		proxy.setUser("puser");
		proxy.setHost("127.0.0.1");
		proxy.setPort(8080);
		proxy.setAutoDetect(false);
		proxy.createSync(null).runSynced("ppass", () -> {});
		URL url = URI.create("http://127.0.0.1:9/").toURL();
		ProxyConnector.openConnection(url, proxy, proxy.createSync(null));
		try {
			// as the HTTP connection asks, first the proxy's, then a server's login
			assertEquals("puser", Authenticator.requestPasswordAuthentication("127.0.0.1", null, 8080, "http", "", "basic", url, Authenticator.RequestorType.PROXY).getUserName());
			assertNull(Authenticator.requestPasswordAuthentication("127.0.0.1", null, 9, "http", "", "basic", url, Authenticator.RequestorType.SERVER));
		} finally {
			Authenticator.setDefault(null);
		}
	}

	@Test
	void passwordsOfOlderSettingsBecomeTokensOfTheirAccountsAndProxy() throws Exception {
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		Path settings = paths.getSettingsPath();
		// older settings kept these passwords by number
		PasswordStoreFile old = PasswordStoreFile.createEmpty(settings.resolve("passwords"));
		old.setPassword("master");
		for (String secret : List.of("ghp_old", "glpat_old", "proxy_old")) {
			CredentialHolder entry = old.getEntry();
			entry.setSecret(secret);
			old.setEntry(entry);
		}
		old.write();
		Files.writeString(settings.resolve("hosting-providers.yml"), """
			providers:
			- providerId: github
			  name: My GitHub
			  account: octo
			  password: 0
			- providerId: gitlab
			  name: My GitLab
			  account: '42'
			  manualAccessToken: 1
			""");
		Files.writeString(settings.resolve("preferences.yml"), "proxy:\n  host: proxy.test\n  user: puser\nproxyPassword: 2\n");

		AppModel model = SettingsPersistenceTest.start(paths);
		unlock(model, "master");
		model.saveAll();

		AppModel restarted = SettingsPersistenceTest.start(paths);
		unlock(restarted, "master");
		HostingProviders providers = restarted.getRepoCatalog();
		List<String> tokens = new java.util.ArrayList<>();
		for (ProviderStore account : providers.getConfiguredProviders()) {
			CachedProvider credentials = providers.resolveCredentials(account, false, null);
			assertTrue(credentials.isSupported(), credentials.getLabel());
			tokens.add(credentials.getLabel() + "=" + (credentials instanceof GitHubAccountData github ? github.randomId() : ((GitLabAccount) credentials).randomId()));
		}
		assertEquals(List.of("My GitHub=ghp_old", "My GitLab=glpat_old"), tokens.stream().sorted().toList());
		assertEquals("proxy_old", restarted.getSettings().getProxySettings().createSync(null).getPassword());
	}
}
