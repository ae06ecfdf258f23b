package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The window that hosts the repository tabs, as one tab's controller sees it: its shell, the
 * scope for dialogs, a way to bring a tab's repository to the front and the opener for other
 * worktrees. Queued work of a tab is skipped once the window is disposed.
 */
public interface WindowContext extends DisposalCondition {
	/**
	 * The shell of the hosting window; every tab of the window gets the same one.
	 */
	@NotNull
	Shell getShell();

	/**
	 * Dialogs of a tab open in this scope.
	 */
	@NotNull
	ShellScope getShellScope();

	/**
	 * Accepts the PathRef of a tab whose repository asks to be focused.
	 */
	@NotNull
	Consumer getFocusRequester();

	/**
	 * Opens a worktree of a repository in this window.
	 */
	@NotNull
	ResourceOpener getFileSets();
}
