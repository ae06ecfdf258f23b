package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UsageStats {
	private static final Logger2 log = Log.getLogger("sc.usageStats");

	private static final boolean forceSending = SystemProperties.getBoolean("usageStats.forceSending", false);

	@NotNull
	private final Path file;

	private final DirtyTrackedSection store;
	private final SettingsSection header;
	private final SettingsSection stats;

	/** Returns the usage statistics file.
	 *
	 * @param appPaths the application paths; must not be {@code null}
	 * @return the usage statistics file
	 */
	public static Path getStatsFile(@NotNull AppPaths appPaths) {
		return appPaths.getSettingsPath().resolve("usage-stats.yml");
	}

	/** Loads the usage statistics.
	 *
	 * @param appPaths the application paths; must not be {@code null}
	 * @param listener the update listener
	 * @param changedFiles the set of changed files; must not be {@code null}
	 * @return the usage statistics
	 */
	public static UsageStats load(@NotNull AppPaths appPaths, SettingsDirtyListener listener, @NotNull Set changedFiles) {
		var statsPath = getStatsFile(appPaths);
		var updated = new BooleanFlag();

		DirtyTrackedSection settingsStore;
		boolean newGroup;

		// A missing file starts an empty store, and only a new store gets its "started" time set.
		if (Files.isRegularFile(statsPath)) {
			settingsStore = SettingsFiles.loadSettings(statsPath, listener, updated);
			newGroup = false;
		} else {
			settingsStore = new DirtyTrackedSection();
			settingsStore.setListener(listener);
			newGroup = true;
		}

		if (updated.getValue()) {
			changedFiles.add(statsPath);
		}

		var stats = new UsageStats(statsPath, settingsStore);
		if (newGroup && stats.header.getLong("started", 0) == 0) {
			stats.header.putLong("started", System.currentTimeMillis());
		}
		return stats;
	}

	/** Decides whether sending usage statistics is due.
	 *
	 * @param stats the statistics collector; must not be {@code null}
	 * @param days the number of days between two sendings
	 * @return {@code true} if sending the usage statistics make sense, otherwise {@code false}
	 */
	public static boolean isDue(@NotNull UsageStats stats, int days) {
		if (forceSending) {
			return true;
		}

		long now = System.currentTimeMillis();
		// Due once "started" is at least days × 86,400,000 ms in the past; 7 days is 604,800,000
		// ms.
		return stats.header.getLong("started", 0) <= now - (86400000L * days);
	}

	/** Sends the usage statistics to the server.
	 *
	 * @param pingURL the URL to send the statistics report to; must not be {@code null}
	 * @param stats the usage statistics; must not be {@code null}
	 * @param connectionFactory the URL opener; must not be {@code null}
	 * @param executor the executor to send the statistics in a background thread; must not be {@code null}
	 */
	public static void send(@NotNull String pingURL, @NotNull UsageStats stats, @NotNull UrlOpener connectionFactory, @NotNull Executor executor) {
		executor.execute(() -> {
			try {
				// Nothing is sent without a uid or without a file on disk.
				if (stats.header.getString("uid", null) == null) {
					// No identity set
					return;
				} else if (!Files.isRegularFile(stats.file)) {
					// Not in file system
					return;
				}

				var connection = (HttpURLConnection) connectionFactory.openConnection(URI.create(pingURL).toURL());

				connection.setDoOutput(true);
				connection.connect();

				// Prepare the statistics to be sent
				long now = System.currentTimeMillis();
				// The file is saved with the transfer time before it is streamed as the request
				// body.
				stats.header.putLong("transferred", now);
				stats.save(true);

				try (final OutputStream out = connection.getOutputStream();
						InputStream in = Files.newInputStream(stats.file);) {
					FileUtils2.copyStream(in, out);
				}

				// Wait until the server has processed the body:
				FileUtils2.openInputStream(connection);
				connection.disconnect();

				// Counters reset and a new period starts only after a successful send. An
				// IOException keeps them.
				stats.stats.clear();
				stats.header.putLong("started", now);
				stats.save(true);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		});
	}

	private UsageStats(@NotNull Path file, @NotNull DirtyTrackedSection store) {
		this.file = file;
		this.store = store;
		header = store.getOrCreateSection("header");
		stats = store.getOrCreateSection("stats");
	}

	/** Updates the anonymous identity associated with the usage statistics.
	 *
	 * @param id the ID to use
	 * @param type the main license type
	 * @param version the build number
	 * @param osName the OS name
	 * @param osVersion the OS version
	 */
	public void setIdentity(@Nullable String id, @Nullable String type, int version, @NotNull String osName, @NotNull String osVersion) {
		// A null id or type removes the identity; build and OS fields are kept as they were.
		if (id == null || type == null) {
			header.remove("uid");
			header.remove("licenseType");
		} else {
			header.putString("uid", id);
			header.putString("licenseType", type);
			header.putInt("build", version);
			header.putString("os", osName);
			header.putString("osv", osVersion);
		}
	}

	/** Increments the invocations counter for the given command.
	 *
	 * @param commandId the ID of the command to adjust the invocations count for
	 */
	public void recordInvocation(@NotNull String commandId) {
		var map = stats.getOrCreateSection(commandId);
		map.putInt("invocations", map.getInt("invocations", 0) + 1);

		// Do not increment days if the same command was invoked today already
		int current = currentDayStamp();
		int last = map.getInt("invocationLast", 0);
		if (last == current) {
			return;
		}

		map.putInt("invocationLast", current);
		map.putInt("invocationDays", map.getInt("invocationDays", 0) + 1);
	}

	/** Saves the settings.
	 *
	 * @param sync passed on to the settings writer
	 */
	public void save(boolean sync) {
		SettingsFiles.saveSettings(store, file, sync);
	}

	/** Returns the tracked invocations count for a command.
	 *
	 * @param key the command key
	 *  @return the invocations count
	 */
	public int getInvocations(@NotNull String key) {
		var map = stats.findChild(key);
		return map != null ? map.getInt("invocations", 0) : 0;
	}

	/** Returns the tracked invocation days count for a command.
	 *
	 * @param key the command key
	 *  @return the invocation days count
	 */
	public int getInvocationDays(@NotNull String key) {
		var map = stats.findChild(key);
		return map != null ? map.getInt("invocationDays", 0) : 0;
	}

	private static int currentDayStamp() {
		// Today's date as the number yyyyMMdd
		var today = LocalDate.now();
		return today.getYear() * 10000 + today.getMonthValue() * 100 + today.getDayOfMonth();
	}
}
