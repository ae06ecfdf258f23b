/*
 * Forwards progress reports to a TaskBarProgress as a percentage, throttled by ThrottledJob with
 * the value 500. setProgress stores the latest counts under the lock and requests a run; doRun
 * turns them into a percent. Disposing the control marks the updater disposed, so later runs do
 * nothing, and clears the owner's progress.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.Nullable;

final class ProgressUpdater extends ThrottledJob implements Listener, ProgressSink
{
	final TaskBarProgress owner;
	private long done;
	private long total;
	private boolean disposed;

	ProgressUpdater(final TaskBarProgress owner, final Control control)
	{
		super(500, false, control);
		this.owner = owner;
		control.addListener(SWT.Dispose, this);
	}

	@Override
	public void setText(@Nullable final String text)
	{
	}

	@Override
	public void setProgress(final long done, final long total)
	{
		synchronized (this)
		{
			this.done = done;
			this.total = total;
		}
		requestRun();
	}

	@Override
	public void handleEvent(final Event e)
	{
		synchronized (this)
		{
			disposed = true;
		}
		owner.clear();
	}

	@Override
	public void doRun()
	{
		synchronized (this)
		{
			if (disposed)
			{
				return;
			}
		}

		if (total > 0)
		{
			// Truncated and clamped to 0..100: done 3 of total 8 gives 37.
			owner.setProgress(RangeUtils.clamp(0, (int) (100.0 * done / total), 100));
		}
		else
		{
			// A total of zero or less clears the progress instead of dividing.
			owner.clear();
		}
	}
}
