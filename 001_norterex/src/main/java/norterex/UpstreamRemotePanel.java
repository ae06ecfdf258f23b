/*
 * Setup panel that offers to connect a new clone to the parent of the cloned repository on its
 * hosting service. isApplicable looks up the parent URL and stores a post-clone action.
 * createPanel builds the checkbox and a hidden status label, and getPostCloneAction saves the
 * checkbox state to the settings and returns the stored action. createPanel must run before
 * getPostCloneAction and before any lookup error is shown, since both use its widgets.
 */
package norterex;

import java.io.IOException;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UpstreamRemotePanel implements HostingProviderSetup {
	private static final Logger2 LOG = Log.getLogger( "norterex.provider" );

	private final ProviderStore remoteSettings;
	private final ParentUrlResolver hostingService;

	private CheckBoxField upstreamCheckBox;
	private Label statusLabel;

	private PostCloneAction pendingAction;

	public UpstreamRemotePanel( final ProviderStore remoteSettings, final ParentUrlResolver hostingService ) {
		this.remoteSettings = remoteSettings;
		this.hostingService = hostingService;
	}

	@Override
	public boolean isApplicable( @NotNull final ResourceUri url, @NotNull final ShellScope context ) {
		try {
			// getParentUrl throws JsonCancelledException undeclared; this keeps the catch clause valid
			if ( false ) throw (JsonCancelledException) null;
			final ParentUrlResult result = hostingService.getParentUrl( url, context );

			// Without a parent URL the panel is not used, and pendingAction keeps whatever it held
			// before.
			if ( !result.isPresent() ) {
				return false;
			}

			final ResourceUri parentUrl = result.getUrl();
			pendingAction = ( repositoryId, toolWindow, controls ) -> {
				final Repository6 repository = repositoryId.openRepository();
				final RemoteConfig remoteConfig = RemoteConfig.load( repository );
				final Remote origin = remoteConfig.getOriginRemote();

				// origin gets the parent URL only when it is the sole remote.
				if ( origin != null && remoteConfig.getRemotes().size() == 1 ) {
					/* Update only existing origin remote if there is only one remote */
					RemoteConfig.setNorteRexUpstream( origin, parentUrl, repository.getHandle() );
				}

				// The setting is read when the action runs, so it reflects the checkbox value that
				// getPostCloneAction stores, which must be called first.
				if ( remoteSettings.isCreateUpstreamRemote() && parentUrl != null ) {
					final RefName shortName = new RefName( "upstream" );

					repositoryId.createRemoteCommand().add( shortName.toText(), parentUrl, toolWindow );

					repositoryId.createRemoteFetch().fetchRemote(
							shortName,
							null,
							false,
							TagMode.DEFAULT,
							false,
							0,
							toolWindow,
							ProgressSink.NONE );
				}
			};
			return true;
		} catch ( final IOException | GitException e ) {
			// Lookup errors still return true so the panel stays. Through asyncExec the checkbox
			// is then disabled and unchecked, and the status label shows the message as its
			// tooltip.
			LOG.error( e.getMessage(), e );
			DisplayManager.asyncExec( () -> {
				upstreamCheckBox.setEnabled2( false );
				upstreamCheckBox.setChecked( false );

				statusLabel.setVisible( true );
				statusLabel.setToolTipText( "Could not query hosting provider: " + e.getMessage() );
			}, statusLabel );
			return true;
		} catch ( final JsonCancelledException ex ) {
			// A cancelled request hides the panel instead.
			LOG.error( ex.getMessage(), ex );
			return false;
		}
	}

	@Override
	public @NotNull Composite createPanel( @NotNull final Composite parent, @NotNull final MnemonicAssigner mnemonics ) {
		final Composite panel = WidgetFactory.createPanel( parent );
		upstreamCheckBox = new CheckBoxField( "Create upstream remote", panel );
		statusLabel = TooltipPanel.createTooltipLabel( panel );
		statusLabel.setVisible( false );

		upstreamCheckBox.setChecked( remoteSettings.isCreateUpstreamRemote() );

		final LayoutBuilder2 builder = LayoutBuilder2.centered( panel );
		builder.add( upstreamCheckBox.getControl() );
		builder.addCentered( statusLabel );

		return panel;
	}

	@Override
	public @Nullable PostCloneAction getPostCloneAction() {
		final boolean createUpstream = upstreamCheckBox.isChecked();
		// The choice also becomes the stored default that the next createPanel uses to seed the
		// checkbox.
		remoteSettings.setCreateUpstreamRemote( createUpstream );

		return pendingAction;
	}
}
