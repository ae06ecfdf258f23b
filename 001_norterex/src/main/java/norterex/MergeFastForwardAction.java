/*
 * Works out what merging the context's commit into the owner's repository would do, then returns a
 * task to run afterwards. A no-op result returns the shared no-op action. A fast-forward asks the
 * user to confirm, and FastForwardConfirmation records the answer on the owner. Any other kind
 * closes the owner's dialog with code 2.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeFastForwardAction extends CommandOperation {
	final RefNodeInfo context;
	final String branchName;
	final MergeOwner owner;

	MergeFastForwardAction(MergeOwner owner, RefNodeInfo context, String branchName) {
		this.owner = owner;
		this.context = context;
		this.branchName = branchName;
	}

	@Override
	protected EdtTask doRun(@NotNull ProgressSink sink, @NotNull Flag flag) throws GitException {
		if (sink == null) {
			throwNullArgument(0);
		}
		if (flag == null) {
			throwNullArgument(1);
		}

		// The context's commit id is required to be non-null, and the flag is passed through to
		// the computation.
		final NullablePair<MergeKind, String> result = MergeHelper.computeMergeResult(
				Assertions.requireNotNull(this.context.getCommitId()),
				this.owner.repository, this.owner.settings.get(), flag
		);
		MergeKind kind = result.first;
		if (kind == MergeKind.noop) {
			return MergeActions.noopMergeAction();
		}

		final String branchName = this.branchName;

		// The confirmation dialog is built inside the returned task, not during doRun, so no
		// dialog opens until that task runs.
		return monitor -> {
			if (kind == MergeKind.fastForward) {
				final AffirmationDialog dialog = new AffirmationDialog("sgMergeFastForward",
						this.owner.getParentShell(), "Do you want to perform a fast-forward merge?",
						"This will just move the branch pointer to the selected commit.",
						MergeTexts.getFastForwardMergeName(), branchName, true, false, this.owner.getScope()
				);
				dialog.open(new FastForwardConfirmation(this));
			} else {
				this.owner.closeDialog(2);
			}
		};
	}

	private static void throwNullArgument(int index) {
		Object[] params = new Object[1];
		switch (index) {
			case 1:
				params[0] = "1";
				break;
			default:
				params[0] = "0";
		}
		String msg = String.format("Argument %s for @NotNull parameter must not be null", params);
		throw new IllegalArgumentException(msg);
	}
}
