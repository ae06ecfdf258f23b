/*
 * Builds an action on a log-window selection that, when run, saves the selected repository's root
 * path to a repository store in standard view mode. When no repository is selected, it asks the
 * store to create a target in that mode instead. The static factory returns null unless the
 * license type is commercial, so callers must cope with having no action. Acceptance is granted
 * for any selection, since acceptsRevision returns true unconditionally.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutRevisionAction extends BaseFileAction {

	@Nullable
	public static Action createIfSupported(@NotNull RepositoryStore selectionStore,
	                                       @NotNull LogWindowSelection selection,
	                                       @NotNull HasLicenseType licenseType) {
		// Non-commercial license types get no action object at all, not a disabled one.
		if (!licenseType.getType().isCommercial())
			return null;
		return new CheckoutRevisionAction(selectionStore, selection);
	}

	private final RepositoryStore repository;

	private CheckoutRevisionAction(RepositoryStore selectionStore, LogWindowSelection selection) {
		super(selection);
		this.repository = selectionStore;
		// init() is called last, after the store field has been assigned.
		init();
	}

	protected boolean acceptsRevision(@NotNull LogWindowSelection selection) {
		return true;
	}

	@Override
	protected boolean allowsConcurrentCommands() {
		return true;
	}

	protected void applyRevision(@NotNull LogWindowSelection selection) {
		RepositoryInfo selectedRepository = selection.getRepository(false);
		if (selectedRepository != null) {
			this.repository.save(selectedRepository.getRootPath(), ViewMode.standard);
		} else {
			this.repository.createTarget(ViewMode.standard, true);
		}
	}

	@Override
	protected boolean doAccept(@NotNull CommandAwareComponent selection) {
		// The cast requires the component passed here to be a LogWindowSelection; any other type
		// throws ClassCastException.
		return acceptsRevision((LogWindowSelection) selection);
	}

	@Override
	protected void execute(@NotNull Object selection) {
		applyRevision((LogWindowSelection) selection);
	}
}
