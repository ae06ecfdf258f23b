/*
 * Shows a dialog that sets the main branch pattern and the feature branch prefix for a repository.
 * openBranchConfiguration loads branch suggestions and any existing flow settings in a background
 * task, then builds the dialog on the UI side and shows it with a ConfigureFeaturesStep. The
 * dialog checks the main branch field against the ref snapshot. When hasChildShells runs, it
 * copies both field values into mainBranch and featurePrefixValue, which
 * ConfigureFeaturesOperation reads later.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog to configure the main branches and the feature branch prefix.
 */
class BranchConfigurationPage extends ConfigurableDialog implements EditorChecker
{
	/**
	 * Fails at once if there is no current head. Repository access happens inside the submitted
	 * task, and the lambda it returns runs later with a second scope to create the dialog.
	 */
	public static void openBranchConfiguration( @NotNull RepoContext repoContext, @NotNull ActionContext actionContext )
	{
		final RefSnapshot snapshot = Assertions.requireNotNull( repoContext.getCurrentHead() );
		final RepositoryInfo repo = repoContext.getRepository();
		actionContext.getWorkspace().submit( ( taskContext, progress, cancelFlag, outerScope ) -> {
			final FlowSuggestions suggestions;
			final GitFlowBranches flowBranches;
			// The client is closed as soon as the suggestions and branches are loaded, before the
			// UI callback runs.
			try ( RepositoryClient client = taskContext.createClientEnvironment( repo ) )
			{
				final Config config = repo.getCredentials();
				suggestions = GitFlowState.createSuggestions(snapshot, repo.getRefDatabase(), config, repo.getConfig(), client.openRepository().getHandle());
				// With no credentials config, flowBranches stays null, so both starting values
				// below are null and the fields fall back to the suggestions and defaults.
				flowBranches = (config != null) ? GitFlowBranches.load( snapshot, config, repo.getConfig() ) : null;
			}
			return outerScope2 -> {
				final String mainPattern = flowBranches != null ? flowBranches.getCurrentBranch() : null;
				final String prefix = flowBranches != null ? flowBranches.getExplicitPrefix() : null;
				// Argument order matters: the current branch becomes mainBranchPattern, the
				// explicit prefix becomes selectedFeaturePrefix, and the suggestions' name becomes
				// featurePrefix.
				final BranchConfigurationPage window = new BranchConfigurationPage( mainPattern, prefix, suggestions.getBranches(), suggestions.getName( ), snapshot, outerScope2 );
				window.show( new ConfigureFeaturesStep( actionContext, repo, snapshot, window ) );
			};
		} );
	}

	/**
	 * Both combo fields are created in createMainControl and are null until then.
	 */
	private EditableComboField mainBranchField;
	private EditableComboField featurePrefixField;
	@Nullable
	private final String mainBranchPattern;
	private final List branches;
	@Nullable
	private final String selectedFeaturePrefix;
	@Nullable
	private final String featurePrefix;
	/**
	 * Set in hasChildShells and read by ConfigureFeaturesOperation through
	 * ConfigureFeaturesStep.page.
	 */
	@Nullable
	String mainBranch;
	@Nullable
	String featurePrefixValue;
	@NotNull
	private final RefSnapshot config;
	/**
	 * A main branch removed from the drop-down list (Shift+Del) is dropped from the suggestions too.
	 */
	private final Consumer listener;

	private BranchConfigurationPage(
			@Nullable final String mainBranchPattern,
			@Nullable final String selectedFeaturePrefix,
			@NotNull final Set suggestions,
			@Nullable final String featurePrefix,
			@NotNull final RefSnapshot config,
			@NotNull final ShellScope scope )
	{
		super( 268437600, "stdFeatureConfiguration", "Configure main and feature branches", "Set the main branch for your repository and an optional prefix for feature branches.", null, scope );
		this.mainBranchPattern = mainBranchPattern;
		// Suggestions are ordered by the full name of each relation's head.
		this.branches = CollectionUtils.sortedCopy( suggestions, ( relation, other ) -> FullNameComparator.INSTANCE.compareFullNames( ( (CommitRelation) relation ).getHead(), ( (CommitRelation) other ).getHead() ) );
		// Removes every suggestion whose resolved head name without its remote equals the removed
		// name, not only the first match.
		this.listener = name -> branches.removeIf( e -> ( (CommitRelation) e ).getResolvedHead().getNameWithoutRemote().equals( name ) );

		this.selectedFeaturePrefix = selectedFeaturePrefix;
		this.featurePrefix = featurePrefix;
		this.config = config;

		setTitle( "Configure Features" );
	}

	@NotNull
	@Override
	protected Control createMainControl( @NotNull final Composite parent )
	{
		final Composite panel = WidgetFactory.createPanel( parent );

		// The history uses head names without remotes, sorted naturally, with duplicates left in
		// place. The first name becomes the default value.
		final List mainBranch = (List) branches.stream().map( e -> ( (CommitRelation) e ).getResolvedHead().getNameWithoutRemote() ).sorted( Comparator.naturalOrder() ).collect( Collectors.toList() );
		mainBranchField = new EditableComboField( "Main Branches", panel );
		// With no suggestions, no history is set and the field starts empty unless a pattern
		// exists.
		if( mainBranch.size() >= 1 )
		{
			mainBranchField.setHistory( mainBranch, (String) mainBranch.getFirst( ) );
		}
		// An existing pattern from the flow settings overrides the default taken from the history.
		if(this.mainBranchPattern != null)
			mainBranchField.setValue( mainBranchPattern );

		mainBranchField.setRemoveHandler( this.listener );
		getEditorRegistrar().registerCheckingEditor( this.mainBranchField, this );

		featurePrefixField = new EditableComboField( "Feature Prefix", panel );
		final List historyList = new ArrayList<>();
		// History order: the existing prefix comes first, then "feature/" unless it is the same.
		// For example, "feat-" gives ["feat-", "feature/"], while null gives ["feature/"] with ""
		// as the value.
		if( this.featurePrefix != null )
			historyList.add( featurePrefix );
		if (this.featurePrefix == null || (!(this.featurePrefix.equals( "feature/" ))))
			historyList.add( "feature/" );
		featurePrefixField.setHistory( historyList , StringUtils.nullToEmpty( featurePrefix ) );
		// A prefix already set in the flow settings takes precedence over the history value.
		if(selectedFeaturePrefix != null)
			featurePrefixField.setValue( selectedFeaturePrefix );

		final ControlRow grid = ControlRow.of( panel );
		grid.add( this.mainBranchField );
		grid.newRow();
		grid.addFilled(ControlFactory.createFormattedLabel("Example: develop, release-.*", DisplayManager.getDispatcher().getDefaultFont(), panel));
		grid.endRow();
		grid.add( this.featurePrefixField );

		return panel;
	}

	@Override
	public void checkEditor( @NotNull final Editor field )
			throws
			ValidationException
	{
		// Only the main branch field is registered for checking, so any other editor raises
		// BugException. branchesMatching returns null for an invalid pattern and an empty set when
		// nothing matches.
		if( field == this.mainBranchField )
		{
			final Set matching = GitFlowBranches.branchesMatching( mainBranchField.getNonNullValue(), config );
			if( matching == null )
				throw new ValidationException( "Main Branch pattern is not valid." );
			else if( matching.isEmpty() )
				throw new ValidationException( "Main Branch (pattern) does not match any branch." );
		}
		else
			throw new BugException();
	}

	@Override
	protected void hasChildShells()
	{
		// Runs when the dialog is confirmed. The assertion repeats the validity check from
		// checkEditor, and the values are stored before the superclass continues.
		mainBranch = this.mainBranchField.getNonNullValue();
		Assertions.assertTrue( GitFlowBranches.branchesMatching( mainBranch, config ) != null );
		featurePrefixValue = this.featurePrefixField.getNonNullValue();
		super.hasChildShells();
	}

	@Override
	protected void populate( @NotNull final ButtonPanel buttons )
	{
		super.populate( buttons );
		// The help text is built piece by piece from plain, path and label segments.
		buttons.addTooltipLabel( (Consumer<ValueSink>) s -> {
			s.getLogger( "You can configure one or more " );
			s.setPath( "Main Branches" );
			s.getLogger( " by specifying their names separated by semicolon. To specify patterns instead of singular names, use regular expressions. For example: " );
			s.setLabel( "main,release-.*" );
			s.getLogger( "." );
			s.setIndex( 2 );
			s.getLogger( "The " );
			s.setPath( "Feature Prefix" );
			s.getLogger( " is optional. " );
			s.setLabel( "feature/" );
			s.getLogger( "is commonly used and compatible with Git-Flow." );
		} );
	}
}
