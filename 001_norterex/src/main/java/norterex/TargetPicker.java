/*
 * Choice field whose items are PullRequestTargets, each shown as the text
 * ChangeLinkDescriber.describeChange builds from the target's repository and branch relative to
 * the owning dialog's repository.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class TargetPicker extends ChoiceField {
	final AbstractPullRequestDialog owner;

	TargetPicker(final AbstractPullRequestDialog owner, final String title, final Composite parent) {
		super(title, parent);
		this.owner = owner;
	}

	protected @NotNull String getTargetText(final @NotNull PullRequestTarget item) {
		final String title = ChangeLinkDescriber.describeChange(item.getRepository(), this.owner.repository, item.getBranch());
		return title;
	}

	@Override
	protected @NotNull String formatItem(final @NotNull Object item) {
		return this.getTargetText((PullRequestTarget) item);
	}
}
