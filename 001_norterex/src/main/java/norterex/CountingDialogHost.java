/*
 * Forwards shell and root queries to the wrapped ShellScope and counts dialogs as they attach and
 * detach. isBlocked is true while attaches exceed detaches, and every count change holds the
 * instance lock.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class CountingDialogHost implements ShellScope
{
	private final ShellScope delegate;
	private int blockerCount;

	public CountingDialogHost(@NotNull ShellScope delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public Shell getShell()
	{
		return this.delegate.getShell();
	}

	@Override
	public boolean isRoot()
	{
		return this.delegate.isRoot();
	}

	@Override
	public synchronized boolean canAttach(@NotNull BaseDialog dialog)
	{
		// Attachment is never refused; the only effect is the count.
		this.blockerCount++;
		return true;
	}

	@Override
	public synchronized void detach(@NotNull BaseDialog baseDialog)
	{
		this.blockerCount--;
	}

	final synchronized boolean isBlocked()
	{
		return this.blockerCount > 0;
	}
}
