package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the clone wizard for the window; the frame decides where the cloned repository is placed.
 */
public final class CloneRepositoryAction extends Action {
	@NotNull
	private final RepositoryFrame frame;
	@NotNull
	private final CloneController cloneController;

	/**
	 * Every action made here opens the wizard with no preset URL, for the frame it was created
	 * with.
	 */
	@NotNull
	public static Action create(@NotNull RepositoryFrame frame, @NotNull BranchNode3 node, @NotNull CloneController cloneController) {
		return new CloneRepositoryAction(frame, cloneController);
	}

	/**
	 * Instances come only from create.
	 */
	private CloneRepositoryAction(@NotNull RepositoryFrame frame, @NotNull CloneController cloneController) {
		this.frame = frame;
		this.cloneController = cloneController;
	}

	@Override
	protected void execute() {
		// No URL is known yet; the wizard asks for it.
		cloneController.cloneFromReference(null, frame);
	}
}
