/*
 * Watches one directory tree on Windows through Kernel32 calls made with JNA and passes each batch
 * of changes to a WindowsFileMonitor as FileEvents. run opens a directory handle and loops on
 * blocking ReadDirectoryChangesW calls over the whole subtree; an overflow reports the root as
 * recursively changed and reopens the handle. Two latches coordinate with other threads: stop
 * clears running, which is checked between reads, and stopGate is signaled before each read and on
 * exit, which is what wakeUp waits for.
 */
package norterex;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinBase;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.win32.W32APIOptions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class WindowsFileWatcher implements Runnable
{
	private final static Logger2 log = Log.getLogger("sc.file.monitor.worker.windows.runnable");
	static
	{
		// If the library cannot be loaded, kernel32 stays null and run fails at requireNotNull.
		try
		{
			kernel32 = Native.loadLibrary("Kernel32", Kernel32.class, W32APIOptions.UNICODE_OPTIONS);
			log.info("JNA initialized.");
		}
		catch (Throwable e)
		{
			log.error(e);
			kernel32 = null;
		}
	}

	@Nullable private static Kernel32 kernel32;

	private final Path root;
	private final WindowsFileMonitor listener;

	private final BooleanLatch running;
	private final BooleanLatch stopGate;
	private final int bufferSize;

	public WindowsFileWatcher(@NotNull Path root, @NotNull WindowsFileMonitor listener, final int bufferSize)
	{
		this.bufferSize = bufferSize;
		this.root = root;
		this.listener = listener;

		running = new BooleanLatch(true);
		stopGate = new BooleanLatch(false);
	}

	@Override
	public void run()
	{
		Path r = root;
		int dwMessageFilter = WinNT.FILE_NOTIFY_CHANGE_FILE_NAME | WinNT.FILE_NOTIFY_CHANGE_DIR_NAME | WinNT.FILE_NOTIFY_CHANGE_ATTRIBUTES | WinNT.FILE_NOTIFY_CHANGE_LAST_WRITE | WinNT.FILE_NOTIFY_CHANGE_SIZE;
		// Backup semantics is what lets CreateFile open a directory rather than a file.
		int dwFlags = WinNT.FILE_FLAG_BACKUP_SEMANTICS;

		try
		{
			while (running.isSignaled())
			{
				final WinNT.HANDLE fileHandle = Assertions.requireNotNull(kernel32).CreateFile(PathUtils.getAbsolutePath(r), WinNT.GENERIC_READ, WinNT.FILE_SHARE_READ | WinNT.FILE_SHARE_WRITE | WinNT.FILE_SHARE_DELETE, null, WinNT.OPEN_EXISTING, dwFlags, null);
				try
				{
					if (WinBase.INVALID_HANDLE_VALUE.equals(fileHandle))
					{
						log.error("Unable to open " + r + " (" + kernel32.GetLastError() + ")");
						return;
					}

					final WinNT.FILE_NOTIFY_INFORMATION event = new WinNT.FILE_NOTIFY_INFORMATION(bufferSize);

					final IntByReference lpBytesReturned = new IntByReference();
					while (running.isSignaled())
					{
						// Signaling before the read lets wakeUp return once this thread is about
						// to block.
						stopGate.signal();

						boolean result = kernel32.ReadDirectoryChangesW(fileHandle, event, event.size(), true, dwMessageFilter, lpBytesReturned, null, null);

						if (!result)
						{
							int dwLastError = kernel32.GetLastError();
							log.error("ReadDirectoryChangesW failed on " + r + ": '" + dwLastError + "' (" + dwLastError + ")");
							return;
						}

						if (log.isDebugEnabled())
						{
							log.debug("ReadDirectoryChangesW returned: infoLength=" + lpBytesReturned.getValue());
						}

						// Zero bytes means the changes did not fit in the buffer, so the whole
						// root is reported as recursively changed and the break closes and reopens
						// the handle.
						if (lpBytesReturned.getValue() == 0)
						{
							log.warn("File-monitor overflow for " + r);

							listener.onNativeEvents(Collections.singletonList(new FileEvent(r, ChangeType.RECURSIVE)));
							break;
						}

						List paths = readChanges(r, event);
						if (paths == null)
						{
							return;
						}

						listener.onNativeEvents(paths);

					}

				}
				finally
				{
					kernel32.CloseHandle(fileHandle);
				}
			}
		}
		finally
		{
			// Signaled on every exit path, so a thread in wakeUp never waits on a watcher that has
			// ended.
			stopGate.signal();
		}
	}

	public void wakeUp()
	{
		stopGate.await();
	}

	public void stop()
	{
		// The loop sees this only after the current ReadDirectoryChangesW call returns.
		running.reset();
	}

	/**
	 * Walks the chained notify records in the buffer into events; a name that cannot be resolved
	 * under the root or an unknown action discards the whole batch by returning null, which ends
	 * run.
	 */
	@Nullable
	private List readChanges(Path r, WinNT.FILE_NOTIFY_INFORMATION event)
	{
		List paths = new ArrayList();

		event.read();

		while (true)
		{
			Path child = PathUtils.resolveChildOrNull(r, event.getFilename());
			if (child == null) return null;

			switch (event.Action)
			{
				case 0:
					break;
				// Additions, removals and renames are RECURSIVE because the name may be a
				// directory with contents; a plain modification is EXACT.
				case WinNT.FILE_ACTION_ADDED:
					paths.add(new FileEvent(child, ChangeType.RECURSIVE));
					break;
				case WinNT.FILE_ACTION_REMOVED:
					paths.add(new FileEvent(child, ChangeType.RECURSIVE));
					break;
				case WinNT.FILE_ACTION_MODIFIED:
					paths.add(new FileEvent(child, ChangeType.EXACT));
					break;
				case WinNT.FILE_ACTION_RENAMED_OLD_NAME:
					paths.add(new FileEvent(child, ChangeType.RECURSIVE));
					break;
				case WinNT.FILE_ACTION_RENAMED_NEW_NAME:
					paths.add(new FileEvent(child, ChangeType.RECURSIVE));
					break;
				default:
					log.error("Unrecognized file action '" + event.Action + "'");
					return null;
			}

			event = event.next();
			if (event == null)
			{
				break;
			}
		}
		return paths;
	}
}
