package com.miratra.norterex.transport.askpass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.CommandLine;
import norterex.HelperTestApplication;
import norterex.OutputListener;
import norterex.RemoteLocation;

import static norterex.HelperTestApplication.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Git asks NorteRex for HTTP credentials: through the credential helper that AskPassInjector
 * configures (SgCredentialsHelperMain), or through GIT_ASKPASS (askpass.sh, SgAskPasswordMain)
 * when the repository has a helper of its own.
 */
class SgCredentialsHelperMainTest {
	@TempDir
	Path tmp;

	@Test
	void credentialHelperAnswersGitsGetWithTheStoredPassword() throws Exception {
		// without credential.useHttpPath Git asks for the host only, and the login dialog stores what it is asked for
		HelperTestApplication.get().storePassword("https://helper.test", "alice", "secret");

		String out = fill(repo(), "https://helper.test/repo.git", "protocol=https\nhost=helper.test\n", 0);

		// The helper's answer passes through fill's output.
		assertTrue(out.contains("username=alice\npassword=secret\n"), out);
	}

	@Test
	void credentialHelperTellsGitToQuitWhenNothingIsStored() throws Exception {
		// Exit code 128: Git stops when the helper tells it to quit.
		String out = fill(repo(), "https://none.test/repo.git", "protocol=https\nhost=none.test\n", 128);

		assertTrue(out.contains("told us to quit"), out);
	}

	@Test
	void withoutRunningApplicationNorteRexMainReportsFatalAndAnswersNothing() throws Exception {
		Path settings = Files.createDirectories(tmp.resolve("settings"));
		HelperTestApplication.Result result = HelperTestApplication.run(tmp, Map.of(), "protocol=https\nhost=example.test\n", List.of(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "-Dnorterex.settings=" + settings,
			"com.miratra.norterex.NorteRex", "--credential=1", "--silent", "get"));

		// The helper still exits 0 without the application. The failure shows only as the fatal
		// line, and no credentials are given.
		assertEquals(0, result.exitCode());
		assertTrue(result.output().startsWith("fatal: NorteRex's 'credential.helper' failed."), result.output());
	}

	@Test
	void askPassAnswersGitsPromptsWithTheStoredCredentials() throws Exception {
		HelperTestApplication.get().storePassword("https://askpass.test/repo.git", "bob", "hidden");
		Path repo = repo();
		// a helper of the repository's own (here one that knows nothing) keeps NorteRex's helper out
		git(repo, "config", "credential.helper", "!true");

		String out = fill(repo, "https://askpass.test/repo.git", "protocol=https\nhost=askpass.test\n", 0);

		assertTrue(out.contains("username=bob\npassword=hidden\n"), out);
	}

	@Test
	void askPassExits1WhenNothingIsStoredAnd2WithoutServer() throws Exception {
		HelperTestApplication app = HelperTestApplication.get();
		Map<String, String> env = new java.util.HashMap<>();
		AskPassInjector injector = new AskPassInjector(repo(), RemoteLocation.fromUrl("https://none.test/repo.git"), app.transport,
			app.model.getFileIndex(), app.model.getRepoCatalog(), norterex.GitExecutable.getConfig(HelperTestApplication.GIT),
			app.paths, app.model.getSettings().getProxySettings(), null, false);
		norterex.ProcessLauncher.setupEnvironment(getClass(), app.server.getPort(), app.paths, env);
		injector.setInputs(env);
		// Runs GIT_ASKPASS through the shell with the prompt as $1, as Git calls it.
		List<String> askPass = List.of("sh", "-c", "$GIT_ASKPASS \"$1\"", "sh", "Password for 'https://carol@none.test': ");

		// With the server running but nothing stored, askpass exits 1.
		assertEquals(1, HelperTestApplication.run(tmp, env, "", askPass).exitCode());

		int closedPort;
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		// Pointing at a port with no listener makes askpass exit 2.
		env.put("norterex_intern_port", String.valueOf(closedPort));
		assertEquals(2, HelperTestApplication.run(tmp, env, "", askPass).exitCode());
	}

	/**
	 * "git credential fill" run by the application for the given remote, as it runs fetch or push.
	 */
	private static String fill(Path repo, String url, String input, int expectedExitCode) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int exitCode = HelperTestApplication.get().gitExecutable().execute(CommandLine.create("credential", "fill"), repo, out, out,
			new ByteArrayInputStream(input.getBytes()), RemoteLocation.fromUrl(url), null, OutputListener.SILENT);
		assertEquals(expectedExitCode, exitCode, out.toString());
		return out.toString();
	}

	private Path repo() throws Exception {
		Path repo = Files.createTempDirectory(tmp, "repo");
		git(repo, "init", "-q");
		return repo;
	}
}
