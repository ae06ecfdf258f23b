package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Action;
import norterex.CellWriter;
import norterex.CheckContext;
import norterex.GitContext;
import norterex.ProblemCheck;
import norterex.Severity;

/**
 * Purely informational check about svn-remote entries in the user or system config; it offers no
 * repair action, only Close.
 */
class SvnRemoteConfigCheck extends ProblemCheck
{
	SvnRemoteConfigCheck(NorteRexLauncher norteRexLauncher, String id, String title, String tip, Severity severity, Action action, boolean hasDelegate, GitContext context)
	{
		super(id, title, tip, severity, action, hasDelegate, context);
	}

	@Override
	public void describe(@NotNull CellWriter $, @NotNull CheckContext manager)
	{
		$.getLogger("In either, the user or system Git config, unexpected entries for svn-remote were found. These may cause problems with pure Git repositories. " +
				"If they are not there for a very good reason, you should consider to remove them.");
		// Starts a new paragraph block after the explanation, as the other checks do before their
		// buttons.
		$.setIndex(2);
		manager.addClose();
	}
}
