/*
 * Notification shown when svn-remote entries turn up in the user or system Git config. describe
 * writes the warning text and offers only a close action, and the class adds no action handling of
 * its own.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Dispatcher;
import norterex.ValueSink;
import norterex.ActionSink;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;

class SvnRemoteConfigCheck extends Notification2
{
	SvnRemoteConfigCheck(NorteRexLauncher norteRexLauncher, String id, String title, String tip, Severity severity, Dispatcher action, boolean hasDelegate, NotificationHandler context)
	{
		super(id, title, tip, severity, action, hasDelegate, context);
	}

	@Override
	public void describe(@NotNull ValueSink $, @NotNull ActionSink manager)
	{
		$.getLogger("In either, the user or system Git config, unexpected entries for svn-remote were found. These may cause problems with pure Git repositories. " +
				"If they are not there for a very good reason, you should consider to remove them.");
		$.setIndex(2);
		manager.addCloseAction();
	}
}
