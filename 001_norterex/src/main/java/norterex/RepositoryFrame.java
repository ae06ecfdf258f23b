/*
 * Base for windows that show repositories: subclasses supply the selection, busy state, entries
 * and close checks, while this class builds window titles and runs the close flow. closeWindow
 * snapshots the selection, asks for confirmation with a busy frame first, then unpushed commits,
 * then exit on the last window, and on confirmation saves the snapshot for reopening before
 * handing off to the callback. confirmRemoveMissing asks whether missing repositories should be
 * dropped and opens the dialog with a prune task.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryFrame extends RebuildableFrame {
	/**
	 * Read once at class load, with true as the default.
	 */
	private static final boolean showVersionInTitle = SystemProperties.getBoolean(
		"debug.frameTitleDisplayVersion", true);
	/**
	 * Read on every formatTitle call, so a change applies to titles built afterwards.
	 */
	private static final BooleanProperty showPathInTitle = new RepositoryPathTitleProp();

	private final ViewMode kind;
	protected final AppContext repositoryContext;

	@NotNull
	public abstract LinkedHashSet getSelection();

	public abstract void confirmClose(@NotNull Set selectedRepos, @Nullable RepositoryListEntry selectedRepo,
	                                  boolean hasPendingCommits, boolean exitWhenLast);

	public abstract void removeFromSelection(@NotNull Set removedRepos);

	public abstract boolean isBusy();

	public abstract WindowCloseState getWindowCloseState();

	@NotNull
	public abstract Pair2 getRepository();

	public abstract boolean isCloseable();

	/**
	 * The entries that the frame's tree shows.
	 */
	@NotNull
	public abstract List getEntries();

	/**
	 * When getSingleOrNull yields an entry the question names it; otherwise it gives the set's
	 * size, e.g. "Do you want to remove 3 missing repositories."
	 */
	public static void confirmRemoveMissing(Set repos, RepositoryLocator repositoryLocator, RepositoryFrame repositoryFrame) {
		RepositoryListEntry repository = (RepositoryListEntry) CollectionUtils.getSingleOrNull(repos);
		String question = "Do you want to remove " +
			((repository != null) ? ("the missing repository '" + repository.getName() + "'?") :
				(repos.size() + " missing repositories."));
		String details = (repository != null)
			? "If it is relocated, remove it and add its new location."
			: "If they are relocated, remove it and add its new location.";
		OptionDialog optionDialog = new OptionDialog("sgRepositoryOpen", "Repository Opening",
			question, details, "Remove", true, repositoryFrame.getShellScope());
		optionDialog.open(new PruneSelectedTask(repositoryLocator, repos, repositoryFrame));
	}

	protected static String getTitle(RepositoryListEntry repository) {
		return formatTitle(repository.getName(), repository.getAbsolutePath());
	}

	/**
	 * With the path setting off the title is the name alone; otherwise the absolute path, passed
	 * through a home-based PathAliases, follows in brackets.
	 */
	protected static String formatTitle(String repoName, Path path) {
		if (!showPathInTitle.getValueSynchronized()) {
			return repoName;
		}
		return repoName + " [" + PathAliases.createWithHome().resolve(PathUtils.getAbsolutePath(path)) + "]";
	}

	/**
	 * Appends the author email, then the build version when enabled, then the window type in
	 * parentheses only when it differs from the startup window type; a log window under standard
	 * startup gains " (Log)". Any kind other than standard or log is labelled Working Tree.
	 */
	protected static void appendTitle(@NotNull StringBuilder titleBuilder, @NotNull ViewMode kind,
	                                  @NotNull StartupSettings startupSettings) {
		if (titleBuilder == null) {
			nullCheckFailed(0);
		}
		if (kind == null) {
			nullCheckFailed(1);
		}
		if (startupSettings == null) {
			nullCheckFailed(2);
		}
		titleBuilder.append(GitUser.getAuthorEmail());
		if (showVersionInTitle) {
			titleBuilder.append(" ");
			titleBuilder.append(NorteRexBuild.getInstance().getVersionLabel());
		}
		ViewMode startupViewType = startupSettings.getWindowType();
		if (startupViewType != kind) {
			titleBuilder.append(" (");
			String windowTypeName = (kind == ViewMode.standard) ? "Standard" :
				((kind == ViewMode.log) ? "Log" : "Working Tree");
			titleBuilder.append(windowTypeName);
			titleBuilder.append(")");
		}
	}

	/**
	 * Arguments are checked before the superclass constructor runs, so a null context fails with
	 * IllegalArgumentException rather than inside getFrameContext.
	 */
	protected RepositoryFrame(@NotNull AppContext repositoryContext, @NotNull String windowType, @NotNull ViewMode kind) {
		if (repositoryContext == null) {
			nullCheckFailed(3);
		}
		if (windowType == null) {
			nullCheckFailed(4);
		}
		if (kind == null) {
			nullCheckFailed(5);
		}
		super(repositoryContext.getFrameContext(), windowType);
		this.repositoryContext = repositoryContext;
		this.kind = kind;
	}

	public void closeWindow(boolean pushable, boolean exitWhenLast, OptionStore optionStore,
			CloseOrExitCallback closeOrExitCallback) {
		// Null means an empty selection: the callback runs with no dialog and no window state
		// saved.
		WindowState windowState = this.getSelectionSnapshot();
		if (windowState == null) {
			closeOrExitCallback.closeOrExit(exitWhenLast);
			return;
		}

		// Runs only after confirmation or when none is needed, and saves this window alone for
		// reopening.
		Runnable onConfirm = () -> {
			this.repositoryContext.getAppModel().getHooks().getRepositoriesToReopen().saveWindows(Collections.singleton(windowState));
			closeOrExitCallback.closeOrExit(exitWhenLast);
		};
		ShellScope shellScope = this.getShellScope();
		String title = Flags.getCloseTitle(exitWhenLast);

		// A busy frame takes precedence over the other checks and is asked without an option
		// store.
		if (this.isBusy()) {
			String question = "Do you really want to close now?";
			String details = "Note that currently running Git processes might not be interrupted.";
			OptionDialog optionDialog = new OptionDialog("sgRepositoryClose", title, question,
				details, "Force " + title, true, shellScope);
			optionDialog.open(new ForceCloseCallback(this, onConfirm));
			return;
		}

		// Reached only when not busy; the prompt gets optionStore with the key
		// close.unpushedCommits.
		if (pushable) {
			String question = "Do you want to close without having pushed commits?";
			String details = "You have pushable commits. Maybe you want to push them before closing this window.";
			OptionDialog.show("sgRepositoryFrameCloseWithoutPush", title, question, details,
				title + " Now", optionStore, "close.unpushedCommits", shellScope, onConfirm);
			return;
		}
		// Asked only when nothing is running or unpushed.
		if (exitWhenLast) {
			String question = "Do you want to exit " + GitUser.getAuthorEmail() + " now?";
			String details = "By closing the last window you will exit " + GitUser.getAuthorEmail() + ".";
			OptionDialog.show("sgExitConfirmation", title, question, details, title + " Now",
				optionStore, "exit.showConfirmation", shellScope, onConfirm);
			return;
		}
		onConfirm.run();
	}

	@NotNull
	public final ViewMode getKind() {
		ViewMode viewMode = this.kind;
		if (viewMode == null) {
			nullCheckFailed(6);
		}
		return viewMode;
	}

	@Nullable
	public WindowState getSelectionSnapshot() {
		Set selection = this.getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		return WindowStateStore.create(this.kind, selection, null);
	}

	protected final RepositoryStore createListener() {
		return new FrameRepositoryStore(this);
	}

	/**
	 * Turns a check number into an exception: 6 gives IllegalStateException for a null return;
	 * others an IllegalArgumentException naming argument 0, 1 or 2, mapping appendTitle codes 0 to
	 * 2 and constructor codes 3 to 5 to their positions.
	 */
	private static void nullCheckFailed(int n) {
		String message;
		switch (n) {
		case 6:
			message = "@NotNull method must not return null";
			break;
		default:
			message = "Argument %s for @NotNull parameter must not be null";
		}
		int n2;
		switch (n) {
		case 6:
			n2 = 0;
			break;
		default:
			n2 = 1;
		}
		final Object[] array = new Object[n2];
		switch (n) {
		case 1:
		case 4:
			array[0] = "1";
			break;
		case 2:
		case 5:
			array[0] = "2";
			break;
		case 6:
			break;
		default:
			array[0] = "0";
			break;
		}
		final String format2 = String.format(message, array);
		RuntimeException obj;
		switch (n) {
		case 6:
			obj = new IllegalStateException(format2);
			break;
		default:
			obj = new IllegalArgumentException(format2);
		}
		throw obj;
	}
}
