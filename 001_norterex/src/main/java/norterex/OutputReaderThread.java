package norterex;

import java.io.IOException;

/**
 * Reads the events that fsNotifier prints, one a line: the event flags in hexadecimal, a blank and
 * the path. When fsNotifier ends without a shutdown, every root is reported as changed
 * recursively and the native monitoring stops.
 */
final class OutputReaderThread extends Thread
{
	private final NativeFileMonitor monitor;

	OutputReaderThread(NativeFileMonitor monitor)
	{
		super("File monitor macOS");
		this.monitor = monitor;
		// Daemon, so a blocked read does not keep the JVM alive.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		while (true)
		{
			String line;
			try
			{
				line = monitor.readResponse();
			}
			catch (IOException e)
			{
				NativeFileMonitor.log.error(e.getMessage(), e);
				// A read error counts as the end of fsNotifier's output.
				line = null;
			}

			if (line == null)
			{
				// Under the process lock, so a shutdown in progress is not taken for an unexpected
				// end.
				synchronized (monitor.processLock)
				{
					if (monitor.shutdown)
					{
						return;
					}
					NativeFileMonitor.log.warn("fsNotifier has terminated unexpectedly");
					monitor.stopProcess();
				}
				// Changes after the end are not seen anymore, so everything counts as changed.
				monitor.reportEvent(2, "");
				return;
			}

			// Only the first blank separates the flags, so paths may contain blanks. E.g. "1a
			// /tmp/a b" gives flags 26 and path "/tmp/a b".
			int separator = line.indexOf(' ');
			try
			{
				if (separator < 0)
				{
					// A line without a blank gets the same warning as bad hex.
					throw new NumberFormatException();
				}
				// Unsigned, so flags up to ffffffff parse without overflow.
				monitor.reportEvent(Integer.parseUnsignedInt(line.substring(0, separator), 16), line.substring(separator + 1));
			}
			catch (NumberFormatException e)
			{
				NativeFileMonitor.log.warn("Unexpected output from fsNotifier: " + line);
			}
		}
	}
}
