/*
 * Holds the shared confirmReset entry point and a menu item that opens ResetCommitDialog.
 * confirmReset either shows ResetAdvancedDialog or reads the reset.default property, validates it
 * as a GitResetMode and asks a yes/no question whose callback registers the reset. The menu item
 * is enabled whenever its item has a repository. createSuccessOption gives every reset path the
 * same operation name.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu item whose reset target and mode come from a ResetCommitDialog instead of the item's commit.
 */
public final class ResetToCommitCommand extends AbstractRepositoryItem {
	/**
	 * One instance is shared by the class, and its value is read on each plain confirmation, so a
	 * changed reset.default applies to the next reset.
	 */
	private static final StringProperty resetTypeProperty = new ResetTypeProperty();

	private final boolean updateIndex;
	private final CacheProvider cacheProvider;
	private final ViewContext viewContext;
	private final LogRootSettingsProvider logRootSettings;

	/**
	 * checkLocalChanges and rebaseOptions are used only on the plain path; the advanced path
	 * derives the check from the chosen mode and takes the history provider from services.
	 */
	public static void confirmReset(boolean showDialog, boolean checkLocalChanges, RepoPaths repository, Sha1Digest commitId, ActionContext3 actionContext, @Nullable GlobalStashSettingsProvider rebaseOptions, ActionOptions services) {
		final ShellScope handler = actionContext.getShellScope();

		if (showDialog) {
			final ResetAdvancedDialog dialog = new ResetAdvancedDialog(commitId, services.getUiStatePreferences(), handler);
			dialog.show(new ResetAdvancedCallback(dialog, repository, commitId, services, actionContext, handler));
		} else {
			final String resetTypeName = resetTypeProperty.getNonNullValue();
			final GitResetMode resetType = GitResetMode.fromLabel(resetTypeName);
			// A null from fromLabel, for example for a misspelled reset.default, yields an error
			// dialog and no reset.
			if (resetType == null) {
				MessageDialog2.error("sgResetConfirmError", ResetDialogTexts.getName(), "Invalid reset type configured: " + resetTypeName + "!", "Be sure to configure a valid value for the low-level property reset.default.", false, handler).show(OptionHandler.NO_OP);
			} else {
				// Confirm normal reset.
				new OptionDialog("sgResetConfirm", ResetDialogTexts.getName(), "Do you want to reset the HEAD to commit " + ObjectIds.toShortString(commitId) + "?", resetType == GitResetMode.HARD ? ResetDialogTexts.getHardWarning() : "The 'git reset --" + resetType + "' command will be executed.", "Reset", false, handler)
						.show(new ResetNormalCallback(repository, commitId, resetType, checkLocalChanges, rebaseOptions, actionContext, services, handler));
			}
		}
	}

	public ResetToCommitCommand(boolean updateIndex, BranchNode3 item, CacheProvider cacheProvider, ViewContext viewContext, ActionContext2 actionContext, ActionOptions commandHandler, LogRootSettingsProvider settings) {
		super(item, actionContext, commandHandler);
		this.updateIndex = updateIndex;
		this.cacheProvider = cacheProvider;
		this.viewContext = viewContext;
		logRootSettings = settings;

		initialize();
	}

	@Override
	protected boolean isEnabled(@NotNull CommandAwareComponent model) {
		final BranchNode3 item = (BranchNode3) model;
		return item.getScopedRepo() != null;
	}

	@Override
	protected void perform(@NotNull Object model) {
		final BranchNode3 item = (BranchNode3) model;
		final ScopedRepo repo = Assertions.requireNotNull(item.getScopedRepo());

		final ShellScope handler = context.getShellScope();
		if (!RepositoryActionBase.checkNotEmptyAndValid(repo, ResetDialogTexts.getName(), handler)) return;

		// updateIndex is passed into the dialog, and ResetConfirmedCallback later reads the
		// preserve-index flag back from it.
		final ResetCommitDialog reset = new ResetCommitDialog(updateIndex, repo, cacheProvider, viewContext, context, options, logRootSettings);
		reset.show(new ResetConfirmedCallback(this, reset, repo, handler));
	}

	@NotNull
	static OperationName createSuccessOption() {
		return new OperationName(ResetDialogTexts.getCaption());
	}
}
