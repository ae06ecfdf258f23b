/*
 * Asks the user to confirm which main branch a feature refers to. confirmMainBranch calls
 * onCompleted at once if the state already has a selection. It warns and stops if there are no
 * suggestions; otherwise it shows this dialog with a ConfirmMainBranchStep. hasChildShells stores
 * the chosen relation, which the step writes to the repository before calling onCompleted.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class FeatureMainBranchPage extends ConfigurableDialog
{
	public static void confirmMainBranch(
			@NotNull String title,
			@NotNull GitFlowState state,
			@NotNull RepoPaths repository,
			@NotNull ActionContext actionContext,
			@NotNull ShellScope scope,
			@NotNull Consumer onCompleted)
	{
		// Runs before the shortcut below, so a missing flow ref fails even when the main branch is
		// already known.
		final CommitRef3 gitflowConfig = Assertions.requireNotNull( state.getCurrentBranch() );
		final CommitRelation selected = state.getSelected();
		if(selected != null)
		{
			//No dialog needed - main branch is already determined.
			onCompleted.accept( selected );
			return;
		}

		final Set branches = state.getSuggestions();
		if( branches.isEmpty() )
		{
			// No dialog is shown and onCompleted is never called on this path.
			MessageDialogs.showWarningLater( "stdConfigurePrincipalRefNoRefs", title, "There are no main branch configured.", "Is your gitflow-configuration possibly broken?", false, scope );
			return;
		}

		final FeatureMainBranchPage window = new FeatureMainBranchPage( branches, scope );
		window.show(new ConfirmMainBranchStep( window, actionContext, repository, gitflowConfig, onCompleted ));
	}

	private ChoiceField branchField;
	private final List branches;
	CommitRelation selectedBranch;

	private FeatureMainBranchPage( @NotNull Set suggestions, @NotNull ShellScope scope )
	{
		super( 268437600, "stdConfigureFeatureMainRef", "Confirm the feature's main branch", "Select the main branch to which this feature refers. The main branch will be used for Integrate and Finish.", null, scope );
		// Choices are ordered by the full name of each relation's head.
		this.branches = CollectionUtils.sortedCopy( suggestions, ( relation, other ) -> FullNameComparator.INSTANCE.compareFullNames( ( (CommitRelation) relation ).getHead(), ( (CommitRelation) other ).getHead() ) );

		setTitle( "Confirm main branch" );
		getLogger().setText( "Confirm" );
	}

	@NotNull
	@Override
	protected Control createMainControl( @NotNull final Composite parent )
	{
		final Composite panel = WidgetFactory.createPanel( parent );

		branchField = new MainBranchCombo( this, "Main Branch", panel );
		branchField.setItems( branches );
		branchField.addListener( uiTracker );
		LayoutBuilder2.centered( panel ).addFilled( branchField.getModel( ) );

		return panel;
	}

	@Override
	protected void hasChildShells()
	{
		// Stored for ConfirmMainBranchStep.resetCache, which reads it after this dialog is
		// confirmed.
		this.selectedBranch = (CommitRelation) this.branchField.getSelectedItem();
		super.hasChildShells( );
	}
}
