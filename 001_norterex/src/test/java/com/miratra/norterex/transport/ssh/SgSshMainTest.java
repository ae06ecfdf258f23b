package com.miratra.norterex.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.BooleanFlag;
import norterex.ChannelOutputStream;
import norterex.CommandServer;
import norterex.HelperTestApplication;
import norterex.Log;
import norterex.ProcessLauncher;
import norterex.SocketUtils;
import norterex.SshCommand;

import static norterex.HelperTestApplication.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Git's SSH as NorteRex sets it up: GIT_SSH is smartssh.sh (SgSshMain), which hands the connection
 * to the "ssh" command of the running application. The SSH server is this machine: the transport
 * below runs the remote command locally and relays it as SshRemoteCommandTransport relays an SSH session.
 */
class SgSshMainTest {
	static final LocalCommandTransport transport = new LocalCommandTransport();
	static CommandServer server;
	@TempDir
	Path tmp;

	@BeforeAll
	static void startServer() throws IOException {
		server = new CommandServer(SocketUtils.bindFreePort(4332), HelperTestApplication.get().executor, Log.getLogger("test"));
		server.start();
		server.addCommand(new SshCommand(transport));
	}

	@Test
	void gitListsTheRemoteRefsThroughNorteRexSsh() throws Exception {
		Path repo = Files.createDirectories(tmp.resolve("repo"));
		git(repo, "init", "-q");
		git(repo, "-c", "user.name=Test", "-c", "user.email=test@example.test", "commit", "-q", "--allow-empty", "-m", "first");

		HelperTestApplication.Result result = HelperTestApplication.run(tmp, gitEnvironment(server.getPort()), "",
			List.of(HelperTestApplication.GIT.toString(), "ls-remote", "ssh://git@example.test:2222" + repo));

		assertEquals(0, result.exitCode(), result.output());
		assertTrue(result.output().contains(git(repo, "rev-parse", "HEAD") + "\tHEAD"), result.output());
		assertEquals(List.of("example.test", "2222", "git"), transport.lastConnection);
	}

	@Test
	void remoteOutputAndExitCodeReachGit() throws Exception {
		HelperTestApplication.Result result = HelperTestApplication.run(tmp, gitEnvironment(server.getPort()), "",
			List.of("sh", "-c", "$GIT_SSH example.test 'echo out; echo err >&2; exit 3'"));

		assertEquals(3, result.exitCode());
		assertTrue(result.output().contains("out\n") && result.output().contains("err\n"), result.output());
	}

	@Test
	void withoutServerOrWithUnexpectedArgumentsTheWrapperExits255() throws Exception {
		int closedPort;
		try (ServerSocket closed = new ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		assertEquals(255, HelperTestApplication.run(tmp, gitEnvironment(closedPort), "", List.of("sh", "-c", "$GIT_SSH example.test true")).exitCode());

		HelperTestApplication.Result noCommand = HelperTestApplication.run(tmp, gitEnvironment(server.getPort()), "", List.of("sh", "-c", "$GIT_SSH example.test"));
		assertEquals(255, noCommand.exitCode());
		assertTrue(noCommand.output().contains("The SSH parameters received from Git could not be processed"), noCommand.output());
	}

	/**
	 * The environment of a Git process for which the built-in SSH client is used.
	 */
	private static Map<String, String> gitEnvironment(int port) throws IOException {
		HelperTestApplication app = HelperTestApplication.get();
		Map<String, String> env = new HashMap<>();
		ProcessLauncher.setupEnvironment(SgSshMainTest.class, port, app.paths, env);
		new SshTransport(app.paths, transport, null, app.model.getFileIndex(), null).setInputs(env);
		return env;
	}

	static final class LocalCommandTransport implements RemoteCommandTransport {
		final Map<Long, SshAuthUi> uiById = new HashMap<>();
		volatile List<String> lastConnection;

		@Override
		public synchronized void registerUi(long id, @NotNull SshAuthUi ui) {
			uiById.put(id, ui);
		}

		@Override
		public synchronized void unregisterUi(@NotNull SshAuthUi ui) {
			uiById.values().remove(ui);
		}

		@Override
		public void runRemoteCommand(long uiId, @NotNull String remoteName, int port, @NotNull String username, @NotNull String command,
		                             @NotNull Map environment, @NotNull InputStream in, @NotNull SocketChannel socket) {
			synchronized (this) {
				if (!uiById.containsKey(uiId)) {
					throw new UncheckedIOException(new IOException("no ui for the id " + uiId));
				}
			}
			lastConnection = List.of(remoteName, String.valueOf(port), username);
			try {
				Process process = new ProcessBuilder("sh", "-c", command).start();
				HelperTestApplication app = HelperTestApplication.get();
				Semaphore inFinished = new Semaphore(0);
				BooleanFlag work = new BooleanFlag();
				app.executor.execute(new InputCopyTask(process.getOutputStream(), socket, work, inFinished));
				DataOutputStream out = new DataOutputStream(new ChannelOutputStream(socket));
				Semaphore outFinished = new Semaphore(0);
				app.executor.execute(new OutputCopyTask('o', process.getInputStream(), out, outFinished));
				app.executor.execute(new OutputCopyTask('e', process.getErrorStream(), out, outFinished));
				outFinished.acquireUninterruptibly(2);
				int exitStatus = process.waitFor();
				work.getAndSet(true);
				socket.shutdownInput();
				inFinished.acquireUninterruptibly(1);
				out.writeChar('=');
				out.writeInt(exitStatus);
				out.flush();
			}
			catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
