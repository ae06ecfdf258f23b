package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.miratra.norterex.transport.ssh.SshRemoteCommandTransport;

/**
 * The application side that Git's helper processes talk to, set up as NorteRexLauncher and
 * NorteRexApplication set it up, without a display: settings in a temp folder, the command server
 * with its commands, the transport context. One per test JVM; the helper scripts are taken from
 * src/main/scripts.
 */
public final class HelperTestApplication {
	public static final Path GIT = Path.of("/usr/bin/git");

	private static HelperTestApplication instance;

	public final Executor executor = Executors.newCachedThreadPool();
	public final AppPaths paths;
	public final AppModel model;
	public final CommandServer server;
	public final TransportContext transport;

	public static synchronized HelperTestApplication get() throws IOException {
		if (instance == null) {
			instance = new HelperTestApplication();
		}
		return instance;
	}

	private HelperTestApplication() throws IOException {
		SystemProperties.setPrefix("norterex");
		System.setProperty("norterex.scriptPath", Path.of("src/main/scripts").toAbsolutePath().toString());
		paths = AppPaths.createFromName("settings", Files.createTempDirectory("norterex-helpers"));
		new AppContext(Log.getLogger("test"));
		model = new AppModel(new HashSet<>(), paths, null);
		// the running instance holds the application lock, so the credential helper starts no other
		Assertions.assertTrue(new LockFile(ServerConnections.getLockPath(paths)).tryLockFile(true, false));
		server = ServerConnections.startServer(paths, executor);
		DefaultCredentialUiRegistry prompter = new DefaultCredentialUiRegistry();
		SshRemoteCommandTransport sshTransport = new SshRemoteCommandTransport(executor);
		transport = new TransportContext(sshTransport, model.getSettings().getSshSettings(), new DefaultCredentialCache(), prompter,
			server.getPort(), model.getSettings().getProxySettings(), executor, paths, null, model.getUsageStats(),
			model.getSessionState(), AppContext.getInstance());
		server.addCommand(new SshCommand(sshTransport));
		server.addCommand(new HttpCredentialsCommand(prompter));
		server.addCommand(new CredentialHelperCommand(model.getFileIndex(), model.getRepoCatalog(), transport,
			model.getSettings().getProxySettings(), null));
		server.addCommand(new RebaseInteractiveSocketHandler());
		AppStartup.writeStartupFile(paths);
	}

	/**
	 * Git as the application runs it for a repository: quiet, so nobody is prompted.
	 */
	public GitExecutable gitExecutable() {
		return new GitExecutable(GIT, new HashMap<>(), executor,
			RemoteCommandFactory.create(true, model.getFileIndex(), model.getSettings().getGitSettings(), model.getRepoCatalog(), transport, null),
			executable -> {}, false);
	}

	/**
	 * Stores an HTTP password as the login dialog does when "store" is checked.
	 */
	public void storePassword(String url, String user, String password) {
		StoredHttpPassword entry = StoredHttpPassword.create(url, model.getFileIndex().getPasswordStore());
		entry.setUserName(user);
		entry.getPasswordHolder().setSecret(password);
		model.getFileIndex().savePassword(entry);
	}

	/**
	 * Runs a command to its end with the given environment added; its stderr goes to its stdout.
	 */
	public static Result run(Path dir, Map<String, String> env, String stdin, List<String> cmd) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		builder.environment().putAll(env);
		Process process = builder.start();
		try (var in = process.getOutputStream()) {
			in.write(stdin.getBytes());
		}
		String out = new String(process.getInputStream().readAllBytes());
		return new Result(process.waitFor(), out);
	}

	public static String git(Path dir, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<>(List.of(GIT.toString()));
		cmd.addAll(List.of(args));
		Result result = run(dir, Map.of(), "", cmd);
		Assertions.assertTrue(result.exitCode() == 0);
		return result.output().trim();
	}

	public record Result(int exitCode, String output) {
	}
}
