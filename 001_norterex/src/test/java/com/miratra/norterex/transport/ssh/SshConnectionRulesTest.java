package com.miratra.norterex.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.schmizz.sshj.SSHClient;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractiveFactory;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.CredentialFileStore;
import norterex.Notification2;
import norterex.NotificationHandler;
import norterex.PasswordStoreFile;
import norterex.SshHostConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The built-in SSH client's rules: the arguments Git passes to GIT_SSH, the known_hosts checks, and
 * the login with a stored key or password, against an in-process Apache MINA SSH server. There is
 * no window, so nobody can be asked: an unknown host and missing credentials are refused.
 */
class SshConnectionRulesTest {
	static final KeyPair hostKey = rsa();
	static final KeyPair userKey = rsa();
	@TempDir
	Path dir;
	SshServer server;

	@AfterEach
	void stop() throws IOException {
		if (server != null) {
			server.stop(true);
		}
	}

	@Test
	void gitsArgumentsGivePortUserHostCommandAndEnvironment() {
		List<String> warnings = new ArrayList<>();
		ConnectionArgs args = ConnectionArgs.parse(new String[] {"-o", "SendEnv=GIT_PROTOCOL", "-p", "2222", "-4", "-oSetEnv=A=b", "-x",
			"git@host.test", "git-upload-pack '/repo.git'"}, warnings::add);
		assertEquals(List.of("git@host.test", "2222", "git-upload-pack '/repo.git'"), List.of(args.host, args.port, args.command));
		Map<String, String> env = new LinkedHashMap<>();
		env.put("GIT_PROTOCOL", null);
		env.put("A", "b");
		assertEquals(env, args.env);
		assertEquals(List.of("Ignoring unknown SSH option -x"), warnings);
		// no command, or an option without its value
		assertNull(ConnectionArgs.parse(new String[] {"-p", "22", "host.test"}, warnings::add));
		assertNull(ConnectionArgs.parse(new String[] {"-p"}, warnings::add));
	}

	@Test
	void knownHostsPassTheStoredKeyAndHashedEntriesButRefuseChangedAndUnknownKeys() throws Exception {
		Path file = dir.resolve("known_hosts");
		String entries = "[known.test]:2222 " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n" + hashed("hashed.test", hostKey.getPublic()) + "\n";
		Files.writeString(file, entries);
		KnownHostsVerifier verifier = new KnownHostsVerifier((SshConnectionProvider) provider(store()), file);
		assertTrue(verifier.verify("known.test", 2222, hostKey.getPublic()));
		assertTrue(verifier.verify("hashed.test", 22, hostKey.getPublic()));
		assertFalse(verifier.verify("known.test", 2222, userKey.getPublic()));
		assertFalse(verifier.verify("new.test", 22, hostKey.getPublic()));
		assertEquals(entries, Files.readString(file));
	}

	@Test
	void aStoredPasswordAnswersAServerThatOnlyAsksKeyboardInteractive() throws Exception {
		start(UserAuthKeyboardInteractiveFactory.INSTANCE);
		CredentialFileStore store = store();
		SshCredentials login = SshCredentials.create("git", "127.0.0.1", store.getSshSettings());
		login.getPassword().setSecret("secret");
		store.storeSession(login);

		assertTrue(connect(provider(store)));
	}

	@Test
	void aStoredKeyLogsInWithItsStoredPassphrase() throws Exception {
		start(UserAuthPublicKeyFactory.INSTANCE);
		CredentialFileStore store = store();
		Path key = privateKey("phrase");
		SshCredentials login = SshCredentials.create("git", "127.0.0.1", store.getSshSettings());
		login.setPrivateKey(key);
		store.storeSession(login);
		store.createHandler(key).setSecret("phrase");

		assertTrue(connect(provider(store)));
	}

	@Test
	void withoutWindowAMissingOrWrongPassphraseOrNoLoginAbortsAndAnUnknownHostIsRefused() throws Exception {
		start(UserAuthPublicKeyFactory.INSTANCE);
		CredentialFileStore store = store();
		Path key = privateKey("phrase");
		SshCredentials login = SshCredentials.create("git", "127.0.0.1", store.getSshSettings());
		login.setPrivateKey(key);
		store.storeSession(login);
		// no passphrase known: only the credentials prompt could give it
		SshAuthUi noPassphrase = provider(store);
		assertEquals("Authentication aborted", assertThrows(IOException.class, () -> connect(noPassphrase)).getMessage());
		assertTrue(noPassphrase.isAborted());
		// two tries with the stored one, then the prompt
		store.createHandler(key).setSecret("wrong");
		SshAuthUi ui = provider(store);
		assertEquals("Authentication aborted", assertThrows(IOException.class, () -> connect(ui)).getMessage());
		assertTrue(ui.isAborted());

		SshAuthUi noLogin = provider(store());
		assertThrows(IOException.class, () -> connect(noLogin));
		assertTrue(noLogin.isAborted());

		Files.writeString(dir.resolve("known_hosts"), "");
		store.createHandler(key).setSecret("phrase");
		SshAuthUi unknownHost = provider(store);
		assertThrows(IOException.class, () -> connect(unknownHost));
		assertFalse(unknownHost.isAborted());
		assertEquals("", Files.readString(dir.resolve("known_hosts")));
	}

	private void start(UserAuthFactory auth) throws IOException {
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
		server.setUserAuthFactories(List.of(auth));
		server.setPasswordAuthenticator((user, password, session) -> "git".equals(user) && "secret".equals(password));
		server.setPublickeyAuthenticator((user, key, session) -> "git".equals(user) && KeyUtils.compareKeys(key, userKey.getPublic()));
		server.start();
		Files.writeString(dir.resolve("known_hosts"), "[127.0.0.1]:" + server.getPort() + " " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
	}

	/**
	 * Whether the client the connection hands out is logged in; it is closed again.
	 */
	private boolean connect(SshAuthUi ui) {
		SSHClient client = ui.connect("git", "127.0.0.1", server.getPort(), new SshHostConfig("127.0.0.1", "git", server.getPort(), null), dir.resolve("known_hosts"));
		boolean authenticated = client.isAuthenticated();
		ui.close();
		return authenticated;
	}

	private CredentialFileStore store() {
		return CredentialFileStore.create(dir, () -> {}, PasswordStoreFile.createEmpty(dir.resolve("passwords")), new HashSet<>());
	}

	private static SshAuthUi provider(CredentialFileStore store) {
		return SshConnectionProvider.create(store, new NotificationHandler() {
			@Override
			public void snooze(Notification2 notification, int days) {
			}

			@Override
			public void publish(Notification2 notification) {
			}
		}, null);
	}

	private Path privateKey(String passphrase) throws Exception {
		OpenSSHKeyEncryptionContext encryption = new OpenSSHKeyEncryptionContext();
		encryption.setPassword(passphrase);
		encryption.setCipherName("AES");
		encryption.setCipherType("256");
		encryption.setCipherMode("CTR");
		Path key = dir.resolve("id_rsa");
		try (OutputStream out = Files.newOutputStream(key)) {
			OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(userKey, "test", encryption, out);
		}
		return key;
	}

	/**
	 * A known_hosts line with the host name hashed, as "ssh-keygen -H" writes it.
	 */
	private static String hashed(String host, PublicKey key) throws Exception {
		byte[] salt = new byte[20];
		salt[0] = 7;
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(salt, "HmacSHA1"));
		Base64.Encoder base64 = Base64.getEncoder();
		return "|1|" + base64.encodeToString(salt) + "|" + base64.encodeToString(mac.doFinal(host.getBytes(StandardCharsets.UTF_8))) + " " + PublicKeyEntry.toString(key);
	}

	private static KeyPair rsa() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
