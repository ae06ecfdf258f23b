package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The running application's own scope: its temp directory, which the temp dir registry remembers
 * so that a later start wipes it when this run could not, and the name under which commands lock
 * the application as a whole rather than one repository.
 */
public final class AppContext implements PathProvider {
	private static final String COMMAND_NAME = "application";

	/**
	 * Set by the most recent constructor call; getInstance fails until one has run.
	 */
	private static AppContext instance;

	@NotNull
	private final Logger2 log;
	@Nullable
	private Path tempDir;

	@NotNull
	public static synchronized AppContext getInstance() {
		// Fails through Assertions when no AppContext has been created yet.
		return Assertions.requireNotNull(instance);
	}

	/**
	 * Temp files of the application, see {@link #createTempFile}.
	 */
	@NotNull
	public static AppContext getTempDir() {
		return getInstance();
	}

	@NotNull
	public static AppContext getTempFiles() {
		return getInstance();
	}

	public AppContext(@NotNull Logger2 log) {
		this.log = log;
		// Set under the same lock that getInstance takes, so other threads see the new instance.
		synchronized (AppContext.class) {
			instance = this;
		}
	}

	/**
	 * Registers the temp directory for wiping, so it does not outlive a crash.
	 */
	public synchronized void setTempDirRegistry(@NotNull TempDirRegistry registry) {
		// Creates the directory now if needed, so that the registry gets a real path.
		registry.addPath(getScheduler());
	}

	/**
	 * The application's temp directory, created on first use.
	 */
	@NotNull
	public synchronized Path getScheduler() {
		// Created once per instance; later calls return the same path without checking that it
		// still exists.
		if (tempDir == null) {
			try {
				tempDir = Files.createTempDirectory("norterex-");
			}
			catch (IOException e) {
				throw new IllegalStateException("Can't create the temp directory.", e);
			}
			log.info("Temp directory: " + tempDir);
		}
		return tempDir;
	}

	/**
	 * A new empty file in the temp directory; a null suffix gives ".tmp".
	 */
	@Override
	@NotNull
	public Path createTempFile(@NotNull String prefix, @Nullable String suffix) throws IOException {
		// getScheduler creates the directory first if needed; a null prefix or suffix follows the
		// Files.createTempFile rules.
		return Files.createTempFile(getScheduler(), prefix, suffix);
	}

	/**
	 * The temp directory, also the working directory of Git commands that run outside a repository.
	 */
	@Override
	@NotNull
	public Path getPath() {
		return getScheduler();
	}

	@NotNull
	public String getCommandName() {
		return COMMAND_NAME;
	}
}
