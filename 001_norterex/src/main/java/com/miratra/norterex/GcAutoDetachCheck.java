/*
 * Notification that explains Git's background garbage collection setting and offers to turn it
 * off. describe writes the message and adds a disable action, a separator and a close action. For
 * the disable id, handleAction uses the configured Git executable to set gc.autoDetach to false in
 * the global Git config. A SourceException is logged rather than propagated. Every action id,
 * matched or not, ends with close(true).
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Dispatcher;
import norterex.AppModel;
import norterex.ValueSink;
import norterex.ActionSink;
import norterex.GitRepository;
import norterex.NotificationHandler;
import norterex.GitExecutable;
import norterex.Logger2;
import norterex.SourceException;
import norterex.ConfigContext;
import norterex.Notification2;
import norterex.WritableConfig;
import norterex.Severity;

class GcAutoDetachCheck extends Notification2
{
	private final String disableAction = "disable";

	final AppModel context;
	final Logger2 logger;

	GcAutoDetachCheck(NorteRexLauncher norteRexLauncher, String id, String title, String tip, String wizardTip, Severity severity, Dispatcher action, boolean hasDelegate, NotificationHandler context, AppModel appContext, Logger2 logger)
	{
		super(id, title, tip, wizardTip, severity, action, hasDelegate, context);
		this.context = appContext;
		this.logger = logger;
	}

	@Override
	public void describe(@NotNull ValueSink $, @NotNull ActionSink manager)
	{
		$.getLogger("Git's garbage collection is (by default) configured to run in background (gc.autoDetach) in your .gitconfig. This configuration is appropriate for command line client, but may cause troubles in combinations with GUI clients like NorteRex.");
		manager.addAction("Disable Background GC", disableAction);
		manager.addSeparator();
		manager.addCloseAction();
	}

	@Override
	public void handleAction(@NotNull String id)
	{
		if (disableAction.equals(id))
		{
			try
			{
				ConfigContext config = GitExecutable.getConfig(context.getSettings().getGitSettings().getExecutable());
				WritableConfig globalWriter = GitRepository.getGlobalConfig(config);
				// The null subsection writes the key directly under the gc section.
				globalWriter.setValue("gc", null, "autoDetach", "false");
				globalWriter.load();
			}
			catch (SourceException e)
			{
				logger.error("error loading user config", e);
			}
		}
		close(true);
	}
}
