/*
 * Choice field that labels each CommitRelation item with its summary text.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class MainBranchCombo extends ChoiceField
{
	MainBranchCombo( FeatureMainBranchPage featureMainBranchPage, String str, Composite composite )
	{
		super( str, composite );
	}

	@NotNull
	protected String nameOf( @NotNull CommitRelation relation )
	{
		final String summary = relation.getSummary();
		return summary;
	}

	@NotNull
	@Override
	protected String formatItem( @NotNull Object item )
	{
		// Each item must be a CommitRelation, or the cast throws.
		return this.nameOf( (CommitRelation) item );
	}
}
