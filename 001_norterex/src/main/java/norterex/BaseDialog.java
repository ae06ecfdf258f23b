/*
 * Base for SWT dialogs. The constructor picks a parent shell and modality from a ShellScope and
 * creates the shell with its listeners. show builds the content through the abstract buildContent,
 * then sizes, positions and opens the shell, and registers a dispose listener that carries the
 * callback. Closing goes through close, which records the chosen option and disposes the shell.
 * Shows can be deferred: while the nesting depth set by setBatching is positive they wait in a
 * static list, which is replayed once the depth drops back. The constructor, show, close and
 * setInitialFocus check that they run on the SWT thread.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseDialog implements DisposalCondition {

	static final ControlLayout closeShortcut = ControlLayout.of(SWT.COMMAND, 'W');
	/**
	 * Read once when the class loads, so later changes to the property do not change whether show
	 * disables the parent shell.
	 */
	static final boolean disableParentOnModal = new DisableParentProp().getValueSynchronized();
	private static final boolean isDeepinOrMate;

	static {
		// True only on Linux when the desktop session is exactly "deepin" or "mate"; show feeds it
		// into the forced-activation decision.
		boolean isMate = false;
		if (Platform2.isLinux()) {
			String session = Platform2.getDesktopSession();
			if (Arrays.asList("deepin", "mate").contains(session)) {
				isMate = true;
			}
		}
		isDeepinOrMate = isMate;
	}

	private static final BooleanProperty forceActiveProp = new ForceActiveProp();
	/**
	 * Deferred show calls, each a Pair of the Runnable and the dialog shell; show fills the list
	 * while suspendDepth is positive and setBatching drains it.
	 */
	private static final List pendingActions = new ArrayList<>();
	/**
	 * Numbers dialogs in their debug names; it grows by one each time a dialog is shown, not when
	 * one is created.
	 */
	private static int dialogCounter;
	static boolean batching;

	/**
	 * Calls nest: each true adds one to suspendDepth and each false removes one. Queued shows are
	 * posted with asyncExec only when a false brings the depth to zero or below, so after two true
	 * calls only the second false releases them.
	 */
	public static void setBatching(boolean on) {
		if (on) {
			suspendDepth++;
		} else {
			suspendDepth--;
			if (suspendDepth > 0) {
				return;
			}

			for (Object obj : pendingActions) {
				Pair pair = (Pair) obj;
				DisplayManager.asyncExec((Runnable) pair.first, (Control) pair.second);
			}
			// Clearing after the loop keeps actions that were already posted from being posted
			// again on the next release.
			pendingActions.clear();
		}
	}

	private static int suspendDepth;

	/**
	 * Called once by show, after the shell gets a FillLayout and before it is sized to its
	 * preferred size; subclasses create the dialog's controls here.
	 */
	protected abstract void buildContent(@NotNull Shell shell);

	/**
	 * True once close has started disposing the shell, because close sets this flag just before
	 * disposing it.
	 */
	static boolean isDisposing(Shell shell) {
		Object prop = shell.getData("miratra.disposing");
		return prop == Boolean.TRUE;
	}

	@Override
	public boolean isDisposed() {
		return shell.isDisposed();
	}

	@Override
	public String toString() {
		// The class name appears only in debug builds; the title is appended as is, so before
		// setTitle it reads null.
		StringBuilder sb = new StringBuilder();
		if (DebugFlags.isDebugBuild) {
			sb.append(getClass().getName());
			sb.append(" ");
		}
		sb.append(DebugFlags.identityTag(this));
		sb.append(" - ");
		sb.append(title);
		return sb.toString();
	}

	/**
	 * Checks the SWT thread and a non-empty window id, then builds the style in order: inherit
	 * APPLICATION_MODAL from a parent shell that has it, clear one bit on Linux, force
	 * APPLICATION_MODAL when the scope's getKey is true, otherwise add PRIMARY_MODAL.
	 */
	protected BaseDialog(int style, @NotNull String windowId, @NotNull ShellScope parentSource) {
		// Captured here so that a missing title can later be reported with the stack of the code
		// that created the dialog.
		creationStack = new Throwable();
		// closeOption stays at -1, the cancel code used by cancel and describeOption, until close
		// records another option.
		closeOption = -1;
		DisplayManager.checkSwtThread();
		Assertions.assertTrue(windowId.length() >= 1);
		// The scope hands back its last active shell; a disposed one counts as none, and the
		// dialog then becomes top-level.
		Shell lastActiveShell = parentSource.resetCache();
		if (lastActiveShell != null && lastActiveShell.isDisposed()) {
			lastActiveShell = null;
		}

		this.windowId = windowId;
		if (lastActiveShell != null) {
			// Only a last active shell without the 0x80 style bit is checked for application
			// modality; the new shell is still parented to it either way.
			Shell parent = (lastActiveShell.getStyle() & 0x80) == 0 ? lastActiveShell : null;
			if (parent != null && (parent.getStyle() & SWT.APPLICATION_MODAL) != 0) {
				style |= SWT.APPLICATION_MODAL;
			}
		}

		if (Platform2.isLinux()) {
			// Clears the bit of value 4 from the style on Linux.
			style &= -5;
		}

		if (parentSource.getKey()) {
			style |= SWT.APPLICATION_MODAL;
		}

		// A dialog that is not application modal becomes primary modal here, so every dialog ends
		// up modal in one of the two ways.
		if ((style & SWT.APPLICATION_MODAL) == 0) {
			style |= SWT.PRIMARY_MODAL;
		}

		if (lastActiveShell != null) {
			shell = new Shell(lastActiveShell, style);
		} else {
			shell = new Shell(Display.getDefault(), style);
		}

		shell.setImages(MessageDialogs.getImages());
		DisplayManager.getDispatcher().register(shell);
		// A top-level dialog gets a scope created for its own shell instead of the one passed in.
		if (lastActiveShell == null) {
			parentSource = DisplayManager.getPlatformHelper().scopeFor(shell);
		}

		this.parentSource = parentSource;
		DialogListener listener = new DialogListener(this);
		shell.addListener(SWT.Activate, listener);
		shell.addListener(SWT.Close, listener);
		shell.addListener(SWT.Move, listener);
		shell.addListener(SWT.Resize, listener);
		// Traverse, and on macOS also KeyDown, are handled only for shells that have a close box.
		if ((style & SWT.CLOSE) != 0) {
			shell.addListener(SWT.Traverse, listener);
			if (Platform2.isMacOs()) {
				shell.addListener(SWT.KeyDown, listener);
			}
		}

		// A marker on the parent shell is carried over to the dialog shell.
		if (lastActiveShell != null && lastActiveShell.getData("norterex.wndIgnore") != null) {
			shell.setData("norterex.wndIgnore", "");
		}

		// The key is the dialog kind code followed by the window id as returned by
		// StringUtils.capitalize.
		shell.setData("norterex.wndKey", ComponentKind.dialog.getCode() + StringUtils.capitalize(windowId));
		updateUniqueItem(ComponentKind.windowTitle, ListenerChange.add);
	}

	@NotNull
	public final String getValueSynchronized() {
		// windowId is final and checked to be non-empty in the constructor; the null check reports
		// a broken @NotNull contract as IllegalStateException.
		if (windowId == null) {
			notNull(2);
		}

		return windowId;
	}

	public final String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		// On macOS the shell text is left unset; the title is still registered with ShellKeys and
		// kept for toString.
		ShellKeys.registerDialog(title, this, shell);
		if (!Platform2.isMacOs()) {
			shell.setText(Localization.translateRequired(title, ComponentKind.windowTitle, shell));
		}

	}

	public final WindowPlacement getPlacer() {
		return placer;
	}

	/**
	 * Each setPlacer overload replaces any earlier placer; once one is set, it decides positioning
	 * instead of the centering in positionShell.
	 */
	public void setPlacer(@NotNull String valueSynchronized, @NotNull WindowPlacementProvider provider) {
		if (valueSynchronized == null) {
			notNull(3);
		}

		if (provider == null) {
			notNull(4);
		}

		placer = provider.get(valueSynchronized);
	}

	public void setPlacer(@NotNull String context, int id, @NotNull WindowPlacementProvider provider) {
		if (context == null) {
			notNull(5);
		}

		if (provider == null) {
			notNull(6);
		}

		placer = provider.get(context, id);
	}

	protected void setPlacer(@NotNull String context, int w, int h, @NotNull WindowPlacementProvider provider) {
		if (context == null) {
			notNull(7);
		}

		if (provider == null) {
			notNull(8);
		}

		placer = provider.get(context, w, h);
	}

	public void setPositionControl(@Nullable Control positionControl) {
		this.positionControl = positionControl;
	}

	public boolean isShown() {
		return shell.isVisible();
	}

	/**
	 * Brings the dialog's shell to the front.
	 */
	public final void activate() {
		shell.setActive();
	}

	/**
	 * The listener runs when the dialog's shell is disposed, whichever way the dialog closes.
	 */
	public final void setCloseListener(@NotNull Listener listener) {
		shell.addListener(SWT.Dispose, listener);
	}

	@NotNull
	public final ShellScope getParentSource() {
		ShellScope scope = parentSource;
		if (scope == null) {
			notNull(9);
		}

		return scope;
	}

	@NotNull
	public final Shell getShell() {
		Shell shell = this.shell;
		if (shell == null) {
			notNull(10);
		}

		return shell;
	}

	public void setForceFront() {
		forceFront = true;
	}

	@Nullable
	protected final Button getDefaultButton2() {
		return shell.getDefaultButton();
	}

	protected final void setDefaultButton(Button button) {
		shell.setDefaultButton(button);
	}

	/**
	 * Same as {@link #show(OptionHandler)}.
	 */
	public final void setCallback(@NotNull OptionHandler callback) {
		show(callback);
	}

	/**
	 * Same as {@link #show(OptionHandler)}.
	 */
	public final void open(@NotNull OptionHandler callback) {
		show(callback);
	}

	/**
	 * Same as {@link #show(OptionHandler)}.
	 */
	public final void setAffirmAction(@NotNull OptionHandler callback) {
		show(callback);
	}

	public final void show(@NotNull OptionHandler callback) {
		// A null callback throws IllegalArgumentException through notNull(11) before anything else
		// happens.
		if (callback == null) {
			notNull(11);
		}

		DisplayManager.checkSwtThread();
		// There are three paths. With batching on, the whole call is reposted with asyncExec.
		// While the setBatching depth is positive, the call is queued for the release. Otherwise
		// the dialog is shown now.
		if (batching) {
			DisplayManager.asyncExec(() -> {
				show(callback);
			}, shell);
		} else if (suspendDepth > 0) {
			pendingActions.add(new Pair((Runnable) () -> {
				show(callback);
			}, shell));
		} else {
			// Builds the content, then sizes and positions the shell before it is made visible.
			prepareAndShow();
			Shell parentShell = (Shell) shell.getParent();
			// The focus control is remembered only if it sits in the parent shell itself, not in
			// some other window.
			if (disableParentOnModal && parentShell != null) {
				focusedBefore = parentShell.getDisplay().getFocusControl();
				if (focusedBefore != null && focusedBefore.getShell() != parentShell) {
					focusedBefore = null;
				}
			}

			// Registered before any dispose below, so the CloseListener also sees the dispose when
			// the scope refuses the dialog.
			shell.addListener(SWT.Dispose, new CloseListener(this, parentShell, callback));
			// If the scope refuses to attach this dialog, the shell is disposed right away and
			// never opened.
			if (!parentSource.canAttach(this)) {
				getLogger().warn("Disposing dialog " + debugName);
				shell.dispose();
			} else {
				DisplayManager.getPlatformHelper().refresh();
				Shell activeShell = shell.getDisplay().getActiveShell();
				// On Windows, when some shell is active and the scheduler has no current shell,
				// the dialog is made visible without open. If a TaskBarProgress exists, it shows
				// an error state until the dialog is activated or disposed.
				if (Platform2.isWindows() && activeShell != null && DisplayManager.getScheduler().getCurrentShell() == null) {
					TaskBarProgress progress = TaskBarProgress.forShell(shell);
					if (progress != null) {
						Listener listener = (event) -> {
							// Both Dispose and Activate clear the error flag; other event types do
							// nothing.
							switch (event.type) {
								case SWT.Dispose:
								case SWT.Activate:
									progress.setError(false);
								default:
							}
						};
						shell.addListener(SWT.Activate, listener);
						shell.addListener(SWT.Dispose, listener);
						progress.setError(true);
					}

					shell.setVisible(true);
				} else {
					shell.open();
					// Forced activation is scheduled when setForceFront was called, when the
					// property call returns true, or when another shell was active and the dialog
					// has no parent.
					if (forceFront || forceActiveProp.setValue(isDeepinOrMate) || activeShell != null && parentShell == null) {
						// After 1000 ms the dialog is raised above the shell that was active at
						// show time, unless that shell has since been disposed, and then forced
						// active.
						DisplayManager.timerExec(1000, () -> {
							// only activate when no child dialog has been opened meanwhile
							if (!shell.isDisposed() && shell.getShells().length <= 0) {
								if (activeShell == null || !activeShell.isDisposed()) {
									shell.moveAbove(activeShell);
								}

								shell.forceActive();
							}
						});
					}
				}

				// The parent is disabled last, and only if the dialog survived the attach check;
				// the shell may already be disposed at this point.
				if (disableParentOnModal && parentShell != null && !shell.isDisposed()) {
					parentShell.setEnabled(false);
				}

			}
		}
	}

	/**
	 * Called from prepareAndShow after the preferred size is set, so centering uses the final
	 * size; when a placer is set, it takes over entirely.
	 */
	protected void positionShell(@NotNull Shell shell1) {
		if (shell1 == null) {
			notNull(12);
		}

		Control control = positionControl;
		if (placer != null) {
			placer.positionRelativeTo(shell1, control);
		} else {
			Rectangle absBounds = null;
			// Centers on the position control if it is visible and either not a shell or a
			// non-minimized one; otherwise on a visible, non-minimized parent, else on the screen.
			if (control != null && control.isVisible() && (!(control instanceof Shell) || !((Shell) control).getMinimized())) {
				absBounds = WidgetUtils.getAbsoluteBounds(control);
			} else {
				Shell parent = (Shell) shell1.getParent();
				if (parent != null && parent.isVisible() && !parent.getMinimized()) {
					absBounds = WidgetUtils.getAbsoluteBounds(parent);
				}
			}

			if (absBounds != null) {
				WidgetUtils.centerShellIn(shell1, absBounds);
			} else {
				WidgetUtils.centerShell(shell1);
			}
		}

	}

	/**
	 * Does nothing without a placer; unlike positionShell, there is no centering fallback.
	 */
	protected void applyPlacement(@NotNull Shell shell1) {
		if (shell1 == null) {
			notNull(13);
		}

		if (placer != null) {
			placer.positionShell(shell1, positionControl);
		}

	}

	/**
	 * Closes with option -1, which describeOption logs as Cancel.
	 */
	protected void cancel() {
		close(-1);
	}

	/**
	 * An explicit focus control that is still alive wins; otherwise the first focusable control in
	 * the shell gets the focus.
	 */
	protected void setInitialFocus() {
		DisplayManager.checkSwtThread();
		if (focusControl != null && !focusControl.isDisposed()) {
			focusControl.setFocus();
			return;
		}
		focusFirstControl();
	}

	/**
	 * The control that gets the initial focus instead of the first focusable one.
	 */
	protected final void setFocusControl(@Nullable Control control) {
		focusControl = control;
	}

	protected void focusFirstControl() {
		Control firstFocusable = WidgetUtils.findFirstFocusableIn((Composite) shell);
		if (firstFocusable != null) {
			firstFocusable.setFocus();
		}
	}

	/**
	 * Does nothing on a disposed shell, so a second close keeps the first option.
	 */
	public final void close(int option) {
		DisplayManager.checkSwtThread();
		if (!shell.isDisposed()) {
			getLogger().info("Closing dialog with option " + describeOption(option) + " - " + debugName);
			closeOption = option;
			// a dialog opened by the close callback must not take this shell as its parent
			shell.setData("miratra.disposing", Boolean.TRUE);
			disposeShell(option);
		}
	}

	/**
	 * Child shells only trigger a warning with a stack trace; the shell is disposed anyway, and in
	 * SWT that disposes its child shells too.
	 */
	protected void disposeShell(int option) {
		if (hasChildShells()) {
			getLogger().warn("Closing dialog with child dialog(s) - " + debugName + " " + toString(), new Throwable());
		}

		shell.dispose();
	}

	protected void onOpened() {
	}

	private final Throwable creationStack;
	final ShellScope parentSource;
	final Shell shell;
	@NotNull
	private final String windowId;
	@Nullable
	private Control positionControl;
	/**
	 * Set by prepareAndShow, so it stays null in the log lines of a dialog that was never shown.
	 */
	String debugName;
	private String title;
	/**
	 * Holds -1 until close records the chosen option.
	 */
	int closeOption;
	private WindowPlacement placer;
	private boolean forceFront;
	/**
	 * The parent shell's focus control, captured in show when parents are disabled during modal
	 * dialogs; null when the focus lay in another shell.
	 */
	Control focusedBefore;
	@Nullable
	private Control focusControl;

	/**
	 * Returns false here, so updateUniqueItem adds every kind; a subclass that returns true for a
	 * kind turns add requests for that kind into no-ops.
	 */
	protected boolean canAddUniqueItem(ComponentKind kind) {
		return false;
	}

	/**
	 * Keeps a list of kinds in the shell's data and creates it on first use. An add inserts a kind
	 * at most once and a remove drops it; the constructor adds windowTitle.
	 */
	protected final void updateUniqueItem(@NotNull ComponentKind kind, @NotNull ListenerChange change) {
		if (kind == null) {
			notNull(14);
		}
		if (change == null) {
			notNull(15);
		}

		List items = (List) shell.getData("norterex.wndUniqueItems");
		if (items == null) {
			items = new ArrayList<>();
			shell.setData("norterex.wndUniqueItems", items);
		}

		if (change == ListenerChange.add && !canAddUniqueItem(kind)) {
			if (!items.contains(kind)) {
				items.add(kind);
			}
		} else if (change == ListenerChange.remove) {
			items.remove(kind);
		}

	}

	@NotNull
	private String describeOption(int option) {
		StringBuilder sb = new StringBuilder(10);
		if (option == -1) {
			sb.append("Cancel");
		} else if (option == 2) {
			sb.append("OK");
		} else if (option == 8) {
			sb.append("Yes");
		} else if (option == 4) {
			sb.append("No");
		}

		if (sb.length() > 0) {
			sb.append(" - ");
		}

		sb.append(option);
		String string = sb.toString();
		if (string == null) {
			notNull(16);
		}

		return string;
	}

	private void prepareAndShow() {
		// Without a title, builds with the update check on throw BugException carrying the
		// creation stack; other builds log a warning and go on.
		if (title == null) {
			if (DebugFlags.updateCheckEnabled) {
				throw new BugException("no title specified", creationStack);
			}

			getLogger().warn("no title specified", new Throwable(creationStack));
		}

		// For example, the first dialog shown gets counter 0, its shell tag, its toString() in
		// quotes and the owner's tag; the counter then moves to 1.
		debugName = dialogCounter + " (" + DebugFlags.identityTag(shell) + ") '" + toString() + "' (owner: " + DebugFlags.identityTag(shell.getParent()) + ")";
		++dialogCounter;
		String message = "Showing dialog " + debugName;
		getLogger().info(message);
		Localization.logActivity(message);
		shell.setLayout(new FillLayout());
		buildContent(shell);
		// The preferred size becomes both the minimum and the initial size, so the user cannot
		// shrink the dialog below its content.
		Point size = Sizes.preferredSize(shell);
		shell.setMinimumSize(size);
		shell.setSize(size);
		positionShell(shell);
	}

	private Logger2 getLogger() {
		return Log.getLogger("q.dialog");
	}

	private boolean hasChildShells() {
		return shell.getShells().length > 0;
	}

	private static void notNull(int arg) {
		String message;
		switch (arg) {
			case 2:
			case 9:
			case 10:
			case 16:
				message = "@NotNull method must not return null";
				break;
			default:
				message = "Argument %s for @NotNull parameter must not be null";
		}

		Object[] args;
		switch (arg) {
			case 2:
			case 9:
			case 10:
			case 16:
				args = new Object[0];
				break;
			default:
				args = new Object[1];
		}

		switch (arg) {
			case 1:
			case 6:
				args[0] = "2";
				break;
			case 2:
			case 9:
			case 10:
			case 16:
				break;
			case 3:
			case 5:
			case 7:
			case 11:
			case 12:
			case 13:
			case 14:
				args[0] = "0";
				break;
			case 8:
				args[0] = "3";
				break;
			default:
				args[0] = "1";
				break;
		}

		String exceptionMessage = String.format(message, args);
		RuntimeException exception;
		switch (arg) {
			case 2:
			case 9:
			case 10:
			case 16:
				exception = new IllegalStateException(exceptionMessage);
				break;
			default:
				exception = new IllegalArgumentException(exceptionMessage);
		}

		throw exception;
	}

	// The names under which the dialogs reach the members above

	@Nullable
	protected final Button getDefaultButton() {
		return getDefaultButton2();
	}

	/**
	 * The scope for dialogs opened from this one; its shell lookup finds this dialog while it is
	 * the active modal shell.
	 */
	@NotNull
	public final ShellScope getShellScope() {
		return getParentSource();
	}

	@NotNull
	public final ShellScope getWindowContext() {
		return getParentSource();
	}

	@NotNull
	public final ShellScope getScope() {
		return getParentSource();
	}

	@NotNull
	protected final Shell getParentShell() {
		return getShell();
	}

	public final void setWindowTitle(String title) {
		setTitle(title);
	}

	protected final void rememberSize(@NotNull String context, int id, @NotNull WindowPlacementProvider provider) {
		setPlacer(context, id, provider);
	}

	protected final void setSettingsKey(@NotNull String context, int w, int h, @NotNull WindowPlacementProvider provider) {
		setPlacer(context, w, h, provider);
	}
}
