/*
 * Watches heap use and asks for garbage collection at quiet moments. install wires one watchdog to
 * window events, closed frames, finished idle and background tasks, and closed repositories; each
 * of these calls requestGc with a reason. Reasons pile up in pendingReasons, and a one-shot
 * delayed task runs runGc, which logs them as one batch. A repeating task samples the heap and
 * shows HighMemoryContactNotice after enough consecutive samples at or above 70%.
 */
package com.miratra.norterex;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppStartup;
import norterex.BackgroundTaskTracker;
import norterex.Clock;
import norterex.DelayedTask;
import norterex.DisplayManager;
import norterex.FrameManager;
import norterex.NotificationHandler;
import norterex.IdleTaskScheduler;
import norterex.LicenseInfo;
import norterex.CacheKey;
import norterex.Logger2;
import norterex.RepositoryLocator;
import norterex.Severity;
import norterex.SystemProperties;
import norterex.TasksListener;

class MemoryWatchdog
{
	private static final int highMemoryCountToReport;
	private static final int highMemoryCheckInterval;
	private static final Logger2 log;
	/**
	 * Guarded by the gcScheduler lock, not by this.
	 */
	private final List pendingReasons;
	final LicenseInfo context;
	private final NotificationHandler settings;
	final Executor executor;
	private final DelayedTask gcScheduler;
	private final DelayedTask highMemoryScheduler;
	/**
	 * Guarded by this. It resets only when a sample falls below the threshold, so it keeps
	 * counting across GC cycles.
	 */
	private int highMemoryStreak;

	public static void install(@NotNull final IdleTaskScheduler idleTaskSchedulers, @NotNull final RepositoryLocator repositoryLocators, @NotNull final BackgroundTaskTracker backgroundTaskTrackers, @NotNull final LicenseInfo context, @NotNull final NotificationHandler settings, @NotNull final FrameManager frameManagers, @NotNull final Executor executor)
	{
		final MemoryWatchdog watchdog = new MemoryWatchdog(context, settings, executor);
		// Registers, on the UI thread, a callback that receives the current and previous shell. It
		// sends an unforced request tagged deactivation that may block the UI.
		DisplayManager.syncExec(() -> DisplayManager.post((shell, previousShell) ->
		{
			watchdog.requestGc(false, "deactivation", true);
		}));
		frameManagers.addFrameListener(new WatchdogFrameListener(watchdog));
		idleTaskSchedulers.addCompletionListener((TasksListener)() -> watchdog.requestGc(false, "background-task-completion", false));
		backgroundTaskTrackers.addListener(() -> watchdog.requestGc(false, "background-operation-completion", false));
		repositoryLocators.addListener(new RepositoryClosedListener(watchdog));
	}

	private MemoryWatchdog(@NotNull final LicenseInfo context, @NotNull final NotificationHandler settings, @NotNull final Executor executor)
	{
		pendingReasons = new ArrayList();
		this.context = context;
		this.settings = settings;
		this.executor = executor;
		this.gcScheduler = DelayedTask.createDelayed(1000L, () ->
		{
			this.runGc();
		});
		this.highMemoryScheduler = DelayedTask.startRepeating((long)highMemoryCheckInterval, () ->
		{
			this.checkMemory();
		});
	}

	/**
	 * An unforced request is dropped while the platform helper reports active, or when syncCall
	 * gives back null. A request that must not block the UI also needs heap use at the 70%
	 * threshold. For example, a finished background task at 50% heap is ignored, while a closed
	 * frame always queues.
	 */
	final void requestGc(boolean forceGc, final String reason, final boolean mayBeBlockingUi)
	{
		if (!forceGc)
		{
			final Boolean suppressed = (Boolean)DisplayManager.syncCall(() ->
			{
				return DisplayManager.getPlatformHelper().isActive();
			}, null);
			if (suppressed == null || suppressed)
			{
				return;
			}
		}
		if (!mayBeBlockingUi && sampleMemory() == null)
		{
			return;
		}
		else
		{
			// The reason is added and isScheduled is checked under one lock. A burst of requests
			// therefore schedules a single run that logs all of their reasons.
			synchronized (gcScheduler)
			{
				pendingReasons.add(reason);
				if (gcScheduler.isScheduled())
				{
					return;
				}
				gcScheduler.restart();
			}
		}
	}

	private void runGc()
	{
		final List gcRequests;
		// The reasons are swapped out under the lock, so requests that arrive during the
		// collection go to the next run.
		synchronized (gcScheduler)
		{
			gcRequests = new ArrayList(pendingReasons);
			pendingReasons.clear();
		}
		// This baseline, taken before System.gc, lets the poll below tell when a collection has
		// been counted.
		final long minGcCount = getMinGcCount();
		final long t = System.currentTimeMillis();
		// Polls for up to 10 seconds until a collection was counted, then restarts the memory check.
		DelayedTask.scheduleWithSelf(100L, (Consumer<DelayedTask>) (checkTask) ->
		{
			if (System.currentTimeMillis() > t + 10000L)
			{
				return;
			}
			if (getMinGcCount() <= minGcCount)
			{
				checkTask.restart();
			}
			else
			{
				this.highMemoryScheduler.restart();
			}
		});
		final long now = Clock.currentMillis();
		System.gc();
		final long then = Clock.currentMillis();
		if (!log.isDebugEnabled())
		{
			log.info("Invocation of garbage collector due to " + gcRequests + " took " + (then - now) + "ms.");
		}
	}

	private void checkMemory()
	{
		// A high sample raises the streak and may show the notice. It then pauses the repeating
		// check and schedules a GC, and runGc restarts the check later. With a threshold of 5, the
		// fifth consecutive high sample shows the notice, and every later high sample shows it
		// again.
		final CacheKey memory = sampleMemory();
		if (memory == null)
		{
			synchronized (this)
			{
				highMemoryStreak = 0;
			}
		}
		else
		{
			int currentStreak;
			synchronized (this)
			{
				currentStreak = ++highMemoryStreak;
			}
			log.info("High memory usage detected (" + highMemoryStreak + "/" + highMemoryCountToReport + "): " + memory.third + " bytes" + " (totalMemory=" + memory.first + ",freeMemory=" + memory.second + ")");
			if (currentStreak >= highMemoryCountToReport)
			{
				new HighMemoryContactNotice(this, "highMemoryUsage", "high-memory-usage", null, "High memory usage", Severity.WARNING, null, true, settings).show();
				synchronized (gcScheduler)
				{
					// A reason is added only when the notice is shown. Otherwise the restart below
					// runs a GC with whatever reasons are pending.
					pendingReasons.add("High memory usage");
				}
			}
			this.highMemoryScheduler.cancel();
			this.gcScheduler.restart();
		}
	}

	/**
	 * Returns the lowest collection count across all collectors, skipping negative counts. For
	 * example, counts of 10 and 2 give 2, which rises only when the second collector runs. If no
	 * collector reports a count, the result stays at 2147483647 and the poll in runGc never sees
	 * it rise.
	 */
	private static long getMinGcCount()
	{
		long gcCount = 2147483647L;
		for (final GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans())
		{
			final long collectionCount = gcBean.getCollectionCount();
			if (collectionCount >= 0L)
			{
				gcCount = Math.min(gcCount, collectionCount);
			}
		}
		return gcCount;
	}

	// Returns null while less than 70% of the maximum heap is in use.
	@Nullable
	private static CacheKey sampleMemory()
	{
		final Runtime runtime = Runtime.getRuntime();
		final long totalMemory = runtime.totalMemory();
		final long freeMemory = runtime.freeMemory();
		final long usedMemory = totalMemory - freeMemory;
		// For example, with a 1000 MB maximum, 699 MB used returns null, while 700 MB used returns
		// total, free and used as first, second and third.
		if ((double)usedMemory < (double)runtime.maxMemory() * 0.7D)
		{
			return null;
		}
		else
		{
			return new CacheKey(totalMemory, freeMemory, usedMemory);
		}
	}

	static
	{
		// Read once at class load through SystemProperties.getInt. The interval drives the
		// repeating check that the constructor starts.
		highMemoryCountToReport = SystemProperties.getInt("gc.highMemoryUsageCountToReport", 1, 2147483647, 5);
		highMemoryCheckInterval = SystemProperties.getInt("gc.highMemoryUsageCheckInterval", 1000, 2147483647, 5000);
		log = AppStartup.createGcLogger();
	}
}
