/*
 * Wizard page for choosing what to clone. A left column of toggle buttons offers "URL or Path",
 * one button per configured account of each public hosting provider that has an icon, and one
 * button per such provider with no account. Choosing a button sets `selected` and shows one of
 * three cards on the right: the URL field, the remote repository browser or a connect prompt.
 * refresh, validatePage, checkEditor and getFocusControl all dispatch on which card is visible.
 * Local repository paths start a LoadRepositoryListTask, and everything else starts a clone
 * through backgroundRefresh. createControl must run first, because every later call uses the
 * widgets it creates.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wizard-page cloning a repository from URL or local path or one of the known hosting providers.
 */
public final class CloneWizardPage extends WizardPage implements EditorChecker
{
  private static final @NotNull Logger2 LOG = Log.getLogger( "norterex.command.clone" );
  /**
   * Per its description, this sets how many recent URLs keep their recency order in the URL
   * history before the rest are sorted.
   */
  private static final @NotNull IntegerProperty recentUrlsProperty = new RecentUrlsProperty();

  private final @NotNull String repositoryName;
  private final @Nullable String initialUrl;
  private final @NotNull RecentRepositories recentRepositories;

  final @NotNull HostingProviders hostingProviders;
  final @NotNull ChangeRegistry changeRegistry;
  private final @NotNull ClientContext clientContext;
  private final @NotNull RepositoryCallback callback;
  final @NotNull Executor executor;
  final @NotNull ShellScope shellScope;
  private final @NotNull BackgroundRefresh backgroundRefresh;
  private final @NotNull RepositorySelector repositorySelector;
  private final @NotNull QueryRunnableRunner queryRunner;
  /**
   * Non-null only when the wizard is itself a CloneJob; in that case startClone also turns on
   * checkout for clones made from an account.
   */
  private final @Nullable CloneJob cloneJob;
  final @NotNull GlobalSettings globalSettings;

  private Composite listComposite;
  private CardPanel cardPanel;
  private Composite urlPanel;
  private EditableComboField urlField;
  private Control remoteListPanel;
  private Control connectPanel;
  private Label connectLabel;

  /**
   * Raw list of ProviderStore objects, rebuilt by rebuildAccountList and handed to each
   * ProviderHandle. Its null state before the first build tells a first build apart from a
   * rebuild.
   */
  List accounts;
  /**
   * Null for the URL source, a ProviderStore for an account, or a HostingProvider with no account.
   * startClone and openConnection's predicate read it.
   */
  @Nullable Object selected;

  private ToggleButtonGroup buttonPanel;

  public CloneWizardPage( final @NotNull String repositoryName, final @Nullable String initialUrl, final @NotNull Wizard wizard,
                          final @NotNull RecentRepositories recentRepositories, final @NotNull HostingProviders hostingProviders,
                          final @NotNull ChangeRegistry changeRegistry, final @NotNull ClientContext clientContext,
                          final @NotNull RepositoryCallback callback, final @NotNull Executor executor,
                          final @NotNull ShellScope shellScope, final @NotNull GlobalSettings globalSettings )
  {
    super( "Repository", wizard );

    this.repositoryName = repositoryName;
    this.initialUrl = initialUrl;
    this.recentRepositories = recentRepositories;
    this.hostingProviders = hostingProviders;
    this.changeRegistry = changeRegistry;
    this.clientContext = clientContext;
    this.callback = callback;
    this.executor = executor;
    this.shellScope = shellScope;
    cloneJob = wizard instanceof CloneJob ? (CloneJob)wizard : null;
    this.globalSettings = globalSettings;
    this.backgroundRefresh = new BackgroundRefresh( this, wizard, executor );
    // A URL change in the browser only re-evaluates page state, while the second callback re-runs
    // refresh, which clones the selected repository.
    this.repositorySelector = new RepositorySelector( url -> updateState(), () -> refresh() );
    this.queryRunner = new QueryRunnableRunner( repositorySelector, wizard, shellScope );
  }

  @Override
  public void checkEditor( final @NotNull Editor editor ) throws ValidationException
  {
    // Only the URL field is checked, and only while its card is showing, so text left over in a
    // hidden URL card never blocks the other cards.
    if ( editor == urlField && urlPanel.getVisible() )
    {
      final String text = urlField.getText();
      if ( text == null )
      {
        throw new ValidationException( "Please specify the URL of the remote repository or the path of the local repository that should be cloned." );
      }
      else
      {
        final Path localPath = PathUtils.toPathOrNull( text );
        // Relative or unparseable text passes here and is later treated as a remote URL. Only
        // absolute paths must point to a repository root.
        if ( localPath != null && localPath.isAbsolute() )
        {
          if ( !Repository6.isRepository( localPath, clientContext.getGitExecutable().getRepositoryConfig() ) )
          {
            throw new ValidationException( "The specified directory is not the root of a repository." );
          }
        }
      }
    }
  }

  @Override
  protected void validatePage() throws ValidationException
  {
    if ( remoteListPanel.getVisible() )
    {
      // The bare exception marks the page incomplete without showing a message.
      if ( repositorySelector.getSelectedRepository() == null )
      {
        throw new ValidationException();
      }
    }
    if ( connectPanel.getVisible() )
    {
      // The connect card never lets the page complete: no account exists yet for that provider.
      throw new ValidationException();
    }
  }

  @Override
  public String getDescription()
  {
    return repositoryName + "\n" +
           "To configure multiple accounts of the same hosting provider, use the Preferences.";
  }

  @Override
  public @NotNull Control createControl( final @NotNull Composite parent )
  {
    final Composite panel = WidgetFactory.createPanel( parent );

    // Rebuilds with cloning=false so that a newly added account becomes selected. It then re-runs
    // the chosen button so the visible card matches it.
    final ChangedKeysListener providerListener = changed ->
    {
      rebuildAccountList( false );
      listComposite.requestLayout();
      buttonPanel.runSelected();
    };
    changeRegistry.register( "settings.preferences.hostingProviders", providerListener );
    // Removes the listener when the panel is disposed, so the registry stops rebuilding widgets
    // that no longer exist.
    panel.addListener( SWT.Dispose, event -> changeRegistry.unregister( providerListener ) );

    listComposite = WidgetFactory.createPanel( panel );

    cardPanel = new CardPanel( panel );

    // The cards must exist before rebuildAccountList and fillUrlField, which use listComposite and
    // urlField.
    createUrlPanel( cardPanel );
    createRemotePanel( cardPanel );
    createConnectPanel( cardPanel );

    // A given URL wins over the clipboard. When either one yields a URL, passing true leaves every
    // account unselected, so the "URL or Path" card opens with that text filled in.
    final String url = initialUrl != null ? initialUrl : readClipboardUrl( panel.getDisplay() );
    rebuildAccountList( url != null );
    fillUrlField( url, urlField );

    getCheckerRegistry().registerCheckingEditor( urlField, this );

    // Lays out the button column in column 0, a gap in column 1 and the card panel in column 2 of
    // the same row.
    final GridBuilder gridBuilder = GridBuilder.create( panel );
    gridBuilder.addFixedColumn();
    {
      gridBuilder.addGapColumn();
      {
        gridBuilder.addFillColumn();
        gridBuilder.addControl( listComposite, gridBuilder.addDefaultRow(), 0 );
      }
      gridBuilder.addControl( cardPanel, gridBuilder.lastRowIndex(), 2 );
    }

    return panel;
  }

  @Override
  public void prepare()
  {
    super.prepare();
    // Re-runs the chosen button's action, so the shown card, `selected` and the browser state are
    // fresh each time the page appears.
    buttonPanel.runSelected();
  }

  @Override
  public void refresh()
  {
    // With the URL card showing, an absolute path that is not a repository does nothing here;
    // checkEditor reports that case.
    if ( urlPanel.getVisible() )
    {
      final String url = urlField.getText();
      final Path localPath = PathUtils.toPathOrNull( url );
      if ( localPath != null && localPath.isAbsolute() )
      {
        final GitExecutable git = clientContext.getGitExecutable();
        if ( Repository6.isRepository( localPath, git.getRepositoryConfig() ) )
        {
          backgroundRefresh.run( new LoadRepositoryListTask( localPath, callback, git ) );
        }
      }
      else
      {
        startClone( ResourceUri.parse( stripCloneCommand( url ) ) );
      }
    }
    else if ( remoteListPanel.getVisible() )
    {
      final ResourceUri selectedRepository = repositorySelector.getSelectedRepository();
      if ( selectedRepository != null )
      {
        startClone( selectedRepository );
      }
    }
    else
    {
      // Only the connect card is left, and validatePage never accepts it, so reaching this branch
      // breaks the page's rules.
      throw new BugException();
    }
  }

  @Override
  public Control getFocusControl()
  {
    if ( urlPanel.getVisible() )
    {
      return urlField.getCombo();
    }
    else if ( remoteListPanel.getVisible() )
    {
      return repositorySelector.getControl();
    }
    else
    {
      return super.getFocusControl();
    }
  }

  private void selectUrlSource()
  {
    selected = null;
    // Clearing the last clone provider means the next build of the list will not preselect an
    // account.
    hostingProviders.setLastCloneProvider( (UUID)null );
    cardPanel.showCard( urlPanel );
    urlField.focus();
    updateState();
  }

  private void selectAccount( final ProviderStore providerStore )
  {
    selected = providerStore;
    cardPanel.showCard( remoteListPanel );
    final PasswordStore settingsStore = hostingProviders.getPasswordStore();
    final ProviderHandle providerHandle = new ProviderHandle( providerStore, accounts, settingsStore, hostingProviders, executor );
    final HostingProvider provider = HostingProviders.getProviderById( providerStore.getName() );
    // The browser is given a callback that opens the connection again through the same handle, so
    // it can reconnect on demand.
    repositorySelector.setHostingProvider( provider.createBrowser( providerStore, () -> openConnection( providerHandle ) ) );
    repositorySelector.refresh();
    hostingProviders.setLastCloneProvider( providerStore.getId() );
    providerStore.persistId();
    openConnection( providerHandle );
    updateState();
  }

  private void openConnection( final @NotNull ProviderHandle providerHandle )
  {
    // The predicate compares by identity, so it holds only while this very store object is still
    // `selected`.
    queryRunner.runQuery( providerHandle, providerStore -> providerStore == selected );
  }

  private void selectProvider( final @NotNull HostingProvider provider )
  {
    selected = provider;
    connectLabel.setText( "Connect to " + provider.getLabel( true ) );
    cardPanel.showCard( connectPanel );
    repositorySelector.setHostingProvider( null );
    updateState();
  }

  private void createUrlPanel( final Composite parent )
  {
    final Composite panel = WidgetFactory.createPanel( parent );
    // All cards start hidden; the selected button decides which one cardPanel shows.
    panel.setVisible( false );

    urlField = new EditableComboField( null, panel );
    // Removing an entry from the combo history also drops it from the stored recent URLs.
    urlField.setRemoveHandler( url -> recentRepositories.removeLastClonedUrl( (String)url ) );
    final CloneUrlFilter filter = new CloneUrlFilter( this, new PathFormatter(), true );
    filter.attachToCombo( urlField.getCombo() );

    final Control exampleField = ControlFactory.createFormattedLabel( "e.g. https://user@server:port/path/to/repository", DisplayManager.getDispatcher().getFont(), panel );

    final GridBuilder gridBuilder = GridBuilder.create( panel );
    gridBuilder.addFillColumn();
    gridBuilder.addControl( urlField.getCombo(), gridBuilder.addDefaultColumn(), 0 );
    {
      gridBuilder.addGap();
      gridBuilder.addControl( exampleField, gridBuilder.addDefaultColumn(), 0 );
    }

    urlPanel = panel;
  }

  private void createRemotePanel( final Composite parent )
  {
    remoteListPanel = repositorySelector.createControl( parent );
    remoteListPanel.setVisible( false );
  }

  private void createConnectPanel( final Composite parent )
  {
    final Composite panel = WidgetFactory.createPanel( parent );
    panel.setVisible( false );

    connectLabel = WidgetFactory.createTextLabel( "", panel );
    connectLabel.setFont( DisplayManager.getDispatcher().getBoldFont() );
    final Button button = ButtonFactory.create( new RunTaskAction( this, UiStrings.ellipsize( "Configure" ) ), panel );

    final GridBuilder gridBuilder = GridBuilder.create( panel );
    {
      gridBuilder.addFixedColumn();
      gridBuilder.addFillColumn();
      gridBuilder.addControl( connectLabel, gridBuilder.addDefaultColumn(), 0, 1, 2 );
    }
    gridBuilder.addSpacing();
    gridBuilder.addControl( button, gridBuilder.addDefaultColumn(), 1, Alignment.CENTER, Alignment.BEGIN );

    connectPanel = panel;
  }

  private void fillUrlField( final @Nullable String typedText, final EditableComboField field )
  {
    // The recent cloned URLs are combined with the limit from recentUrlsProperty and natural
    // ordering. typedText becomes the field's current text.
    field.setHistory( CollectionUtils.sortTail(
      recentRepositories.getLastClonedUrls(),
      recentUrlsProperty.getValue(),
      Comparators.NATURAL_ORDER ), typedText );
  }

  private @Nullable String readClipboardUrl( final Display display )
  {
    final Clipboard systemClipboard = new Clipboard( display );
    try
    {
      final Object content = systemClipboard.getContents( TextTransfer.getInstance() );
      if ( content instanceof String )
      {
        final String text = (String)content;
        // Only short text that contains "://" is taken, so a pasted local path such as one without
        // a scheme is ignored. URI parsing normalizes the text and rejects malformed text, which
        // then yields null.
        if ( text.length() < 500 && text.contains( "://" ) )
        {
          return new URI( text ).toString();
        }
      }
    }
    catch ( final URISyntaxException ignored )
    {
    }
    finally
    {
      // The clipboard handle is disposed on every path, including the early return and a parse
      // failure.
      systemClipboard.dispose();
    }
    return null;
  }

  private void startClone( final ResourceUri targetInfo )
  {
    if ( targetInfo.isLocal() )
    {
      try
      {
        // An InvalidPathException here is logged, and the target then falls through to the remote
        // clone path below.
        backgroundRefresh.run( new LoadRepositoryListTask( Paths.get( targetInfo.toString() ), callback,
                                                               clientContext.getGitExecutable() ) );
        return;
      }
      catch ( final InvalidPathException ex )
      {
        LOG.warn( ex.getMessage() );
      }
    }

    if ( selected instanceof ProviderStore )
    {
      final ProviderStore providerStore = (ProviderStore)selected;
      // Remembers which account served this URL before the clone starts.
      hostingProviders.setProviderForUrl( targetInfo, providerStore );
      if ( cloneJob != null )
      {
        cloneJob.setCheckout( true );
      }
      // The user is asked only when the credential-helper setting is unset and the URL uses HTTPS.
      // A stored answer is reused, and only an explicit TRUE enables the helper.
      if ( globalSettings.getConfigureCredentialHelper() == null && UrlScheme.fromUrl( targetInfo ) == UrlScheme.HTTPS )
      {
        final AffirmationDialog dialog = new AffirmationDialog(
          "sgCloneSetCredentialHelper",
          "Clone",
          CloneTexts.getCredentialHelperQuestion(),
          CloneTexts.getCredentialHelperDescription(),
          "Set NorteRex as Credential-Helper",
          "Keep As-Is",
          true, false, shellScope );
        dialog.setActionHandlers( new DialogOptions( true, true, true ), BrowserHyperlinkHandler.LINK_ACTION );
        dialog.show( new SetCredentialHelperHandler( this, targetInfo ) );
      }
      else
      {
        startCloneTask( targetInfo, Boolean.TRUE.equals( globalSettings.getConfigureCredentialHelper() ) );
      }
    }
    else
    {
      // Clones from the URL card or from a provider without an account never configure the
      // credential helper.
      startCloneTask( targetInfo, false );
    }
  }

  void startCloneTask( final ResourceUri targetInfo, final boolean configureCredentialHelper )
  {
    backgroundRefresh.run( new CallbackPingRepositoryTask( targetInfo, callback, clientContext, configureCredentialHelper ) );
  }

  private void rebuildAccountList( final boolean cloning )
  {
    // On a first build with cloning false, the last used account is preselected. When a URL is
    // being cloned, no account is preselected.
    UUID selectedId = cloning ? null : hostingProviders.getLastCloneProvider();
    final Set<UUID> known = new HashSet<>();
    if ( accounts != null )
    {
      // On a rebuild the last used id is dropped and the old ids are collected. The one account
      // that is new gets selected: with accounts A and B before and A, B, C now, C is selected.
      selectedId = null;
      for ( final Object account : accounts )
      {
        known.add( ((ProviderStore)account).getId() );
      }
    }
    accounts = new ArrayList( hostingProviders.getProviderNames() );

    // Old buttons are disposed before the new group is built, so each rebuild replaces rather than
    // appends.
    for ( final Control control : listComposite.getChildren() )
    {
      control.dispose();
    }

    buttonPanel = new ToggleButtonGroup( listComposite );
    final Button buttonToRun = buttonPanel.addButton( "URL or Path", null, () -> selectUrlSource() );
    Button selectedButton = null;
    for ( final HostingProvider provider : HostingProviders.getPublicProviders() )
    {
      final Image icon = provider.getIcon();
      if ( icon == null )
      {
        // Providers without an icon get no button at all, not even for their existing accounts.
        continue;
      }
      final String providerId = provider.getName();
      boolean noAccount = true;
      for ( final Object account1 : accounts )
      {
        final ProviderStore providerStore = (ProviderStore)account1;
        // Accounts are matched to a provider by name, so each account button appears under its
        // provider's icon.
        if ( !providerStore.asInfo().getName().equals( providerId ) )
        {
          continue;
        }
        noAccount = false;
        final Button button = buttonPanel.addButton( providerStore.getLabel(), icon, () -> selectAccount( providerStore ) );
        // Only the first matching account is chosen. On a first build with no stored id, known is
        // empty, so the first account in provider order is selected.
        if ( selectedButton == null && !cloning )
        {
          final UUID accountId = providerStore.getId();
          // select the last used account, or after a rebuild the newly added one
          if ( accountId.equals( selectedId ) || ( selectedId == null && !known.contains( accountId ) ) )
          {
            selectedButton = button;
          }
        }
      }
      if ( noAccount )
      {
        final Image scaledIcon = DisplayManager.getDispatcher().scaleImage( icon );
        buttonPanel.addButton( provider.getLabel( true ), scaledIcon, () -> selectProvider( provider ) );
      }
    }

    // Falls back to the "URL or Path" button when no account matched.
    buttonPanel.select( selectedButton != null ? selectedButton : buttonToRun );
  }

  private static String stripCloneCommand( final @NotNull String targetInfo )
  {
    // Trims first, then removes at most one leading "git clone ", so "  git clone x " becomes "x".
    String targetInfoClean = targetInfo.trim();
    if ( targetInfoClean.startsWith( "git clone " ) )
    {
      targetInfoClean = targetInfoClean.substring( "git clone ".length() );
    }
    return targetInfoClean;
  }
}
