package com.miratra.norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppPaths;
import norterex.GitExecutable;
import norterex.GitExecutableSettings;
import norterex.GitVerifier;
import norterex.Logger2;
import norterex.Notification2;
import norterex.NotificationService;
import norterex.Pair;
import norterex.PreferencesDialogOpener;
import norterex.Severity;
import norterex.UsageStats;

/**
 * Reads the version of the configured Git executable in the background. A version below the
 * recommended one is reported with a {@link GitExecutableCheck} notification, which offers the
 * bundled Git when that one is recent enough; a recent version closes the given earlier
 * notification.
 */
final class RepositoryScanTask implements Runnable {
	private final NorteRexLauncher launcher;
	private final Path gitExecutable;
	private final Executor executor;
	@Nullable
	private final Notification2 previousNotification;
	private final NotificationService notificationService;
	private final Logger2 log;
	@Nullable
	private final PreferencesDialogOpener preferencesOpener;
	private final AppPaths appPaths;
	private final GitExecutableSettings gitExecutableSettings;
	private final UsageStats usage;

	RepositoryScanTask(@NotNull NorteRexLauncher launcher, @NotNull Path gitExecutable, @NotNull Executor executor,
			@Nullable Notification2 previousNotification, @NotNull NotificationService notificationService, @NotNull Logger2 log,
			@Nullable PreferencesDialogOpener preferencesOpener, @NotNull AppPaths appPaths,
			@NotNull GitExecutableSettings gitExecutableSettings, @NotNull UsageStats usage) {
		this.launcher = launcher;
		this.gitExecutable = gitExecutable;
		this.executor = executor;
		this.previousNotification = previousNotification;
		this.notificationService = notificationService;
		this.log = log;
		this.preferencesOpener = preferencesOpener;
		this.appPaths = appPaths;
		this.gitExecutableSettings = gitExecutableSettings;
		this.usage = usage;
	}

	@Override
	public void run() {
		// Runs on the calling thread and may block while the executable is queried. A null result
		// means the version could not be read; any earlier notification then stays open.
		String version = GitExecutable.detectVersion(gitExecutable, executor);
		if (version == null) {
			log.warn("Could not detect the version of the Git executable " + gitExecutable);
			return;
		}

		// A supported version only closes the earlier notification, if one was given, and
		// publishes nothing new.
		if (GitVerifier.isVersionSupported(version)) {
			if (previousNotification != null) {
				previousNotification.close(false);
			}
			return;
		}

		log.info("Git executable " + gitExecutable + " has version " + version + ", below the recommended " + GitVerifier.recommendedVersion);
		// The notification's only other action opens the preferences, so without an opener there
		// is nothing to offer.
		if (preferencesOpener == null) {
			return;
		}

		// May return null. useBundled is set only when the bundled version is supported too, but
		// the pair is passed on even when it is not. The cast relies on the pair's second element
		// holding the version string.
		Pair bundledGit = NorteRexLauncher.findBundledGit(appPaths, gitExecutableSettings, executor, usage);
		boolean useBundled = bundledGit != null && GitVerifier.isVersionSupported((String) bundledGit.second);
		notificationService.publish(new GitExecutableCheck(
			launcher,
			"gitExecutableOutdated",
			null,
			"Outdated Git executable.",
			Severity.WARNING,
			null,
			true,
			notificationService,
			gitExecutable,
			version,
			useBundled,
			bundledGit,
			gitExecutableSettings,
			preferencesOpener));
	}
}
