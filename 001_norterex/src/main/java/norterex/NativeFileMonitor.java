/*
 * Runs an external fsNotifier process as a file-watch backend. The watched roots are sent to the
 * process over stdin, reported flag/path pairs become FileEvents queued under rootsLock, and
 * takeEvent blocks until that queue is non-empty. A temporary directory is watched as an extra
 * root, and handleEvent creates and deletes a directory and lock file inside it so the resulting
 * events can be paired with a TriggerSemaphore in takeEvent. State is split across three locks:
 * rootsLock guards roots, pendingEvents and the wait/notify handshake, stateLock guards process,
 * reader and writer, and pendingLocks guards the trigger map.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NativeFileMonitor implements FileMonitorBackend
{
	static final Logger2 log = Log.getLogger("sc.file.monitor.worker.osx");

	/**
	 * Returns null when the constructor throws or ends without a running process, for example in a
	 * non-release build with no notifier binary.
	 */
	@Nullable
	public static FileMonitorBackend create(@Nullable Path appPath)
	{
		try
		{
			NativeFileMonitor monitor = new NativeFileMonitor(appPath);
			if (monitor.process != null)
			{
				return monitor;
			}
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

		return null;
	}

	private final Object rootsLock = new Object();
	final Object processLock = new Object();
	final Object stateLock = new Object();
	/**
	 * Maps each lock path still awaiting an event to its semaphore; guarded by locking the map
	 * itself.
	 */
	private final Map pendingLocks = new HashMap();
	private final Path fsNotifierPath;
	private final Path tempDir;
	/**
	 * Canonical keys of the watched roots in registration order; setRoots replaces the whole list
	 * and the shown code never edits it in place.
	 */
	private List roots = new ArrayList();
	private List pendingEvents;
	Process process;
	private BufferedReader reader;
	private BufferedWriter writer;
	/**
	 * startProcess refuses once this exceeds 10, so at most 11 launches happen.
	 */
	private int launchCount;
	boolean shutdown;

	/**
	 * @param resourcesDir
	 *        application directory whose "Contents/MacOS" subdirectory contains the fsNotifier binary,
	 *        or <code>null</code>
	 */
	private NativeFileMonitor(@Nullable final Path resourcesDir) throws IOException
	{
		// Binary lookup order: the fileMonitor.exe system property, then the resources directory
		// in release builds, then a path resolved from two levels above this class's location.
		String explicitExeOrBin = SystemProperties.getString("fileMonitor.exe", null);
		if (explicitExeOrBin != null)
		{
			fsNotifierPath = Paths.get(explicitExeOrBin);
		}
		else if (resourcesDir != null && DebugFlags.isRelease())
		{
			fsNotifierPath = resourcesDir.resolve("Contents/MacOS/fsNotifier");
		}
		else
		{
			Path path = ClassUtils.locationPath(getClass());
			Path workingDir = path.getParent().getParent();
			fsNotifierPath = PathUtils.resolveSibling(workingDir, "src/base/components/file/lib/fsNotifier");
		}

		// use the system-generated temporary path, and canonicalize it
		tempDir = FileUtils2.toAbsoluteRealPath(Files.createTempFile("com.example.sc.filemonitor", null));
		// The temp file only reserves a unique name; it is deleted and a directory is created at
		// the same path.
		Files.deleteIfExists(tempDir);
		Files.createDirectories(tempDir);

		startProcess();

		if (process != null)
		{
			log.info("Native file watcher is operational.");

			final OutputReaderThread readerThread = new OutputReaderThread(this);
			readerThread.start();

			// The hook takes processLock and sets shutdown first, so startProcess cannot relaunch
			// while the process is being stopped.
			ShutdownHooks.addHook("File monitor macOS", new Runnable()
			{
				public void run()
				{
					synchronized (processLock)
					{
						shutdown = true;
						stopProcess();
					}
				}
			});
		}
		else
		{
			log.info("Native file watcher failed to start up.");
		}

		// The temp directory is registered even when the process failed; setRoots then only
		// records it and sends nothing.
		registerWatch(tempDir, tempDir);
	}

	@Override
	public boolean registerWatch(@NotNull Path path, @Nullable Path parentPath)
	{
		log.info("Adding watch for '" + path + "', canonical: '" + FileUtils2.toRealPathOrSelf(path, log) + "'");

		String absolutePath = PathUtils.getAbsolutePath(path);
		String canonicalPath = canonicalKey(absolutePath);

		synchronized (rootsLock)
		{
			List list = new ArrayList();
			if (roots != null)
				list.addAll(roots);

			// Removing before adding keeps each root once and moves a re-registered root to the
			// end; if it was already last, the list is unchanged and setRoots sends nothing.
			list.remove(canonicalPath);
			list.add(canonicalPath);

			setRoots(list);
		}

		return true;
	}

	@Override
	public void unregisterWatch(@NotNull Path path)
	{
		log.info("Removing watch for '" + path + "', canonical: '" + FileUtils2.toRealPathOrSelf(path, log) + "'");

		String absolutePath = PathUtils.getAbsolutePath(path);
		String canonicalPath = canonicalKey(absolutePath);

		synchronized (rootsLock)
		{
			List list = new ArrayList();
			if (roots != null)
				list.addAll(roots);

			list.remove(canonicalPath);

			setRoots(list);
		}
	}

	@Override
	public boolean handleEvent(@NotNull CountingLatch latch) throws IOException
	{
		// Returns true also when prepareLockFile gives up early after logging; only an IOException
		// it throws escapes.
		prepareLockFile(latch);

		return true;
	}

	@Override
	@Nullable
	public Pair takeEvent()
	{
		// With no process nothing would ever be queued, so null is returned instead of blocking.
		synchronized (stateLock)
		{
			if (process == null)
			{
				return null;
			}
		}

		Set tmp = new HashSet();
		while (true)
		{
			synchronized (rootsLock)
			{
				// Each queued event is checked against every pending lock path and, failing that,
				// the lock path's parent (the trigger directory); a match removes the semaphore
				// from the map and stamps it with the event's sequence number.
				if (pendingEvents != null && !pendingEvents.isEmpty())
				{
					for (Iterator it = pendingEvents.iterator(); it.hasNext(); )
					{
						FileEvent event = (FileEvent) it.next();

						synchronized (pendingLocks)
						{
							log.debug("Checking " + pendingLocks.keySet().size() + " lock files.");

							// Iterating a copy of the key set allows removal from pendingLocks
							// inside the loop.
							for (Iterator pendingIt = new HashSet(pendingLocks.keySet()).iterator(); pendingIt.hasNext(); )
							{
								Path pendingPath = (Path) pendingIt.next();

								if (WatchMatcher.matches(event, pendingPath))
								{
									log.debug(event + " spans " + pendingPath);
									TriggerSemaphore t = (TriggerSemaphore) pendingLocks.remove(pendingPath);
									t.setTriggerSequenceNumber(event.sequence());
									tmp.add(t);
								}
								else
								{
									Path parent = pendingPath.getParent();
									if (WatchMatcher.matches(event, parent))
									{
										log.warn(event + " just spans " + parent + "; still considering as touched.");
										TriggerSemaphore t = (TriggerSemaphore) pendingLocks.remove(pendingPath);
										t.setTriggerSequenceNumber(event.sequence());
										tmp.add(t);
									}
								}
							}
						}
					}

					// Copying and clearing while rootsLock is held means addPath cannot add to the
					// batch being returned.
					ArrayList list = new ArrayList(pendingEvents);
					pendingEvents.clear();
					return new Pair(list, tmp);
				}

				// Waits until addPath notifies after queueing events, then rechecks the queue.
				ThreadUtils.waitOn(rootsLock);
			}

			Thread.yield();
		}
	}

	@Override
	public int pendingEventCount()
	{
		// Counts triggers still waiting for an event, not queued file events.
		synchronized (pendingLocks)
		{
			return pendingLocks.size();
		}
	}

	@Override
	public void poll()
	{
		// Sets shutdown before stopping so no relaunch follows, then deletes the temp directory.
		synchronized (processLock)
		{
			shutdown = true;
			stopProcess();

			PathUtils.deleteFile(tempDir);
		}
	}

	@Override
	public void close()
	{
		log.info("OSX monitor - no debug information available");
	}

	private void setRoots(@NotNull List roots)
	{
		try
		{
			if (this.roots.equals(roots))
			{
				return;
			}
			this.roots = roots;

			if (isProcessAlive())
			{
				// Protocol: the word ROOTS, one root per line, then a line holding #; an unchanged
				// list sends nothing at all.
				sendCommand("ROOTS");

				log.info("watch roots: " + roots);

				for (Iterator it = roots.iterator(); it.hasNext(); )
				{
					String path = (String) it.next();
					sendCommand(path);
				}

				sendCommand("#");
			}
		}
		catch (IOException e)
		{
			log.error(e);
		}
	}

	/**
	 * exitValue returns only for an exited process and throws IllegalThreadStateException while it
	 * runs, so the exception is the alive case.
	 */
	private boolean isProcessAlive()
	{
		try
		{
			synchronized (stateLock)
			{
				if (process == null)
				{
					return false;
				}

				process.exitValue();
			}
			return false;
		}
		catch (IllegalThreadStateException e1)
		{
			return true;
		}
	}

	final void startProcess() throws IOException
	{
		if (shutdown)
		{
			return;
		}

		if (launchCount > 10)
		{
			throw new IOException("Can't launch process anymore");
		}

		// Outside release builds a missing binary leaves process null without error; release
		// builds always try to exec.
		if (!(DebugFlags.isRelease() || Files.isRegularFile(fsNotifierPath)))
		{
			//noinspection UnnecessaryReturnStatement
			return;
		}
		else
		{
			launchCount++;
			// Any earlier process is told to exit and its streams are dropped before the new one
			// replaces it.
			stopProcess();

			process = Runtime.getRuntime().exec(new String[]{
					PathUtils.getAbsolutePath(fsNotifierPath)
			});

			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
		}
	}

	final void stopProcess()
	{
		synchronized (stateLock)
		{
			if (process == null)
			{
				return;
			}
		}

		// EXIT is sent only to a live process; the references are cleared either way.
		if (isProcessAlive())
		{
			try
			{
				sendCommand("EXIT");
			}
			catch (IOException ignored)
			{
			}

			FileUtils2.closeQuietly(writer);
			FileUtils2.closeQuietly(reader);
		}

		synchronized (stateLock)
		{
			process = null;
			reader = null;
			writer = null;
		}
	}

	private void sendCommand(String path) throws IOException
	{
		BufferedWriter wrt;
		synchronized (stateLock)
		{
			wrt = writer;

			if (wrt == null)
			{
				return;
			}
		}

		try
		{
			if (log.isDebugEnabled())
			{
				log.debug("to fsnotifier: " + path);
			}

			wrt.write(path);
			wrt.newLine();
			wrt.flush();
		}
		catch (IOException e)
		{
			// The write failure is swallowed and the process state cleared only if the process has
			// exited; for a still-running process the error is rethrown.
			synchronized (stateLock)
			{
				try
				{
					process.exitValue();
				}
				catch (IllegalThreadStateException e1)
				{
					throw e;
				}

				process = null;
				writer = null;
				reader = null;
			}
		}
	}

	@Nullable
	final String readResponse() throws IOException
	{
		synchronized (stateLock)
		{
			if (reader == null)
			{
				return null;
			}
		}

		String response = reader.readLine();
		if (log.isDebugEnabled())
		{
			log.trace("fsnotifier says: " + response);
		}
		return response;
	}

	void reportEvent(int flags, String path)
	{
		// Example: flags 0x6 has low byte 6, above 4, so the event is only logged and dropped,
		// while 0x2 passes this check and counts as an overflow.
		if (hasLowLevelFlags(flags))
		{
			log.warn(path + " has been reported with unexpected low-level flags (" + Integer.toHexString(flags) + ") -- resetting file monitor");
		}
		else
		{
			final boolean overflow = isOverflow(flags);
			if (overflow)
			{
				log.warn("Buffer overflow (" + Integer.toHexString(flags) + ")");
			}

			final boolean recursive = isRecursive(flags);
			if (log.isDebugEnabled())
			{
				log.debug("processing fsnotifier event " + path + ": " + Integer.toHexString(flags) + (recursive ? ", recursive" : "") + (overflow ? ", overflow" : "") + (isOverflow(flags) ? ", resetRequired" : ""));
			}

			synchronized (rootsLock)
			{
				// An overflow queues the empty path as RECURSIVE, which addPath then matches
				// against the roots by prefix.
				if (overflow)
				{
					addPath("", ChangeType.RECURSIVE);
				}
				else
				{
					addPath(path, recursive ? ChangeType.RECURSIVE : ChangeType.PARENT);
				}
			}
		}
	}

	private void addPath(String rawPath, ChangeType kind)
	{
		if (log.isTraceEnabled())
		{
			log.debug("addPath " + rawPath + "(" + kind + "), roots=" + roots);
		}

		if (pendingEvents == null)
		{
			pendingEvents = new ArrayList();
		}

		// Paths are NFC-normalized and keyed the same way as roots, so the prefix tests ignore
		// case.
		final String normalizedPath = TextNormalizer.normalizeNfc(rawPath);
		final String canonicalPath = canonicalKey(normalizedPath);

		Path path;
		try
		{
			path = Paths.get(normalizedPath);
		}
		catch (InvalidPathException e)
		{
			log.error(e.getMessage());
			return;
		}

		synchronized (rootsLock)
		{
			for (Iterator it = roots.iterator(); it.hasNext(); )
			{
				String root = (String) it.next();
				if (canonicalPath.startsWith(root))
				{
					if (log.isTraceEnabled())
					{
						log.trace("addPath2 " + normalizedPath + "(" + kind + ") for " + root);
					}

					pendingEvents.add(new FileEvent(path, kind));
				}
				// A recursive change at or above a root also queues the root itself as RECURSIVE,
				// so one reported path can yield several events.
				if (kind == ChangeType.RECURSIVE && root.startsWith(canonicalPath))
				{
					if (log.isTraceEnabled())
					{
						log.trace("addPath2 " + root + "!(" + ChangeType.RECURSIVE + ") for " + root);
					}

					pendingEvents.add(new FileEvent(Paths.get(root), ChangeType.RECURSIVE));
				}
			}

			rootsLock.notify();
		}
	}

	final void clearPendingEvents()
	{
		synchronized (rootsLock)
		{
			pendingEvents = null;
		}
	}

	private void prepareLockFile(CountingLatch target) throws IOException
	{
		// Acquires the latch now; the hold lasts until the semaphore is released.
		TriggerSemaphore t = TriggerSemaphore.create(target);

		synchronized (pendingLocks)
		{
			// A unique temp name under the watched temp directory becomes a directory. The
			// semaphore is keyed first by that directory and then by a lock file inside it, and
			// both are deleted so their events reach takeEvent, which accepts either the lock file
			// or its parent.
			Path path = Files.createTempFile(tempDir, GitUser.getAuthorName() + "-trigger", null);
			log.debug("Preparing lock-directory " + path);
			log.debug("Registering " + target + " for " + path);

			pendingLocks.put(path, t);

			// If the name cannot be freed, the registration is withdrawn and no trigger is armed.
			if (!PathUtils.deleteFile(path))
			{
				log.error("Could not delete for preparation " + path);

				pendingLocks.remove(path);
				return;
			}

			try
			{
				Files.createDirectory(path);
			}
			catch (IOException ex)
			{
				log.warn("Could not create " + path, ex);
				return;
			}

			Path child = Files.createTempFile(path, "lock", null);
			log.debug("Touching lock-file " + child);

			if (!Files.isRegularFile(child))
			{
				log.warn("Could not create " + child);
				if (!PathUtils.deleteFile(path))
				{
					log.error("Could not delete " + path);
				}

				return;
			}

			log.debug("Registering " + target + " for " + child + ", removing for " + path);

			pendingLocks.remove(path);
			pendingLocks.put(child, t);

			if (!PathUtils.deleteFile(child))
			{
				log.error("Could not delete " + child);
			}

			if (!PathUtils.deleteFile(path))
			{
				log.error("Could not delete " + path);
			}
		}
	}

	private static boolean hasLowLevelFlags(int flags)
	{
		return (flags & 0xFF) > 4;
	}

	private static boolean isOverflow(int flags)
	{
		return hasFlag(flags, 2) || hasFlag(flags, 4);
	}

	private static boolean isRecursive(int flags)
	{
		// Example: 0x1 is recursive; 0x20100 (bit 131072 plus 256) is recursive; 0x20000 alone is
		// not and becomes a PARENT event.
		if (hasFlag(flags, 1))
		{
			return true;
		}
		else if (hasFlag(flags, 131072))
		{
			return hasFlag(flags, 256) || hasFlag(flags, 512) || hasFlag(flags, 2048);
		}

		return false;
	}

	private static boolean hasFlag(int flags, int flag)
	{
		return (flags & flag) == flag;
	}

	/**
	 * Lower-cases the path and passes it through addTrailingSeparator; roots and event paths share
	 * this key so startsWith compares them alike.
	 */
	private static String canonicalKey(String path)
	{
		return FileUtils2.addTrailingSeparator(path.toLowerCase());
	}
}
