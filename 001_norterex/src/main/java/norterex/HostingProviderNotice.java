/*
 * Notification that tells the user a hosting provider is supported but not configured, with a
 * single "Configure Now" action. The message text and the action are built in describe.
 * handleAction responds to the "configure" key by hiding the notice and, unless the provider has
 * been configured in the meantime, syncing an account through AccountSyncer with the stored
 * settings, prefs, executor and shell scope. Any other action key goes to Notification2.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class HostingProviderNotice extends Notification2
{
	private final String         configureAction;
	/**
	 * The provider, its settings, its name, the change registry, the executor and the shell scope
	 * are stored only so handleAction can pass them on to AccountSyncer.
	 */
	final         HostingProvider    provider;
	final         HostingProviders       settings;
	final         String                           providerId;
	final         ChangeRegistry                            prefs;
	final         Executor    executor;
	final         ShellScope      shellScope;

	HostingProviderNotice(
			String id,
			String key,
			String details,
			String message,
			Severity severity,
			Dispatcher dispatcher,
			boolean closable,
			NotificationHandler handler,
			HostingProvider provider, HostingProviders settings, String providerId, ChangeRegistry prefs, Executor executor, ShellScope shellScope
	)
	{
		super( id, key, details, message, severity, dispatcher, closable, handler );
		this.configureAction = "configure";
		this.provider = provider;
		this.settings = settings;
		this.providerId = providerId;
		this.prefs = prefs;
		this.executor = executor;
		this.shellScope = shellScope;
	}

	@Override
	public void describe(@NotNull ValueSink content, @NotNull ActionSink actions)
	{
		// The three pieces form one sentence: the author email text, the provider label, and a
		// pointer to the Preferences.
		content.getLogger( GitUser.getAuthorEmail() + " provides special support for " );
		content.getLogger( this.provider.getLabel( false ) );
		content.getLogger( ". The integration can be configured in the Preferences." );
		// The key "configure" must match the literal checked in handleAction, or the button will
		// fall through to the base class.
		actions.addAction("Configure Now", "configure");
		actions.addSpacer();
		actions.addSpacer();
		actions.addSpacer();
		actions.finish();
	}

	@Override
	public void handleAction(@NotNull String key)
	{
		if (key.equals( "configure" ))
		{
			// The notice is hidden before the check, so it closes even when no sync follows.
			this.setVisible( false );
			// another way may have configured the provider meanwhile
			if (HostingProviderCheck.getProviderIds( this.settings )
			                        .contains( this.providerId ))
			{
				return;
			}

			AccountSyncer.syncAccount(
					this.provider,
					this.settings,
					this.prefs,
					this.executor,
					this.shellScope
			);
		}
		else
		{
			// Any key other than "configure" keeps the base Notification2 behaviour.
			super.handleAction( key );
		}

	}

	@Override
	protected void initialize()
	{
		// Runs the base-class initialization hook and sets the priority to 1.
		this.setPriority( 1 );
	}
}
