/*
 * Notification warning that the configured Git executable may be too old, offering to switch to
 * the bundled Git or to open the executable preferences. describe builds the sentence piece by
 * piece from the path, version and recommended version. The bundled-Git hint and button appear
 * only when useBundled is set. handleAction routes the bundled-Git id to setting the executable
 * and closing, the preferences id to the preferences dialog, and any other id to the superclass.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.Dispatcher;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.Pair;
import norterex.ValueSink;
import norterex.ActionSink;
import norterex.NotificationHandler;
import norterex.GitExecutableSettings;
import norterex.GitVerifier;
import norterex.FileNames;
import norterex.PreferencesDialogOpener;
import norterex.PreferencesEntryPoint;
import norterex.Notification2;
import norterex.Severity;
import norterex.DisplayManager;

class GitExecutableCheck extends Notification2
{
	private final String useBundledGitAction = createActionId("useBundledGit");
	private final String preferencesAction = createActionId("preferences");

	final Path executablePath;
	final String version;
	final boolean useBundled;
	/**
	 * first holds the bundled executable Path and second the display text used in the message;
	 * both are cast at use.
	 */
	final Pair bundledGit;
	final GitExecutableSettings gitConfigurator;
	final PreferencesDialogOpener preferencesOpener;

	GitExecutableCheck(NorteRexLauncher norteRexLauncher, String id, String title, String tip, Severity severity, Dispatcher action, boolean hasDelegate, NotificationHandler context,
		Path executablePath, String version, boolean useBundled, Pair bundledGit, GitExecutableSettings gitConfigurator, PreferencesDialogOpener preferencesOpener)
	{
		super(id, title, tip, severity, action, hasDelegate, context);
		this.executablePath = executablePath;
		this.version = version;
		this.useBundled = useBundled;
		this.bundledGit = bundledGit;
		this.gitConfigurator = gitConfigurator;
		this.preferencesOpener = preferencesOpener;
	}

	@Override
	public void describe(@NotNull ValueSink $, @NotNull ActionSink manager)
	{
		$.getLogger("The Git executable (");
		$.getLogger(FileNames.toDisplayName(executablePath));
		$.getLogger(", version ");
		$.getLogger(version);
		$.getLogger(") configured in the ");
		$.getLogger(GitUser.getAuthorEmail());
		$.getLogger(" Preferences might cause problems with GitHub.");
		$.setIndex(2);
		$.getLogger("It is recommended to update to at least version ");
		$.getLogger(GitVerifier.recommendedVersion);
		// The same flag gates the text hint and the button, so the message and the offered actions
		// stay consistent.
		if (useBundled)
		{
			$.getLogger(", e.g., by selecting the Git ");
			$.getLogger((String) bundledGit.second);
			$.getLogger(" bundled with ");
			$.getLogger(GitUser.getAuthorEmail());
		}
		$.getLogger(".");
		if (useBundled)
		{
			manager.addAction("Use bundled Git", useBundledGitAction);
			manager.addSeparator();
		}
		manager.addAction("Open Preferences", preferencesAction);
		manager.addSeparator();
		manager.addCloseAction();
	}

	@Override
	public void handleAction(@NotNull String id)
	{
		// The bundled action is honoured only when bundledGit is non-null; with
		// useBundledGitAction and a null pair, the id is not the preferences id, so it reaches
		// super.handleAction.
		if (!id.equals(useBundledGitAction) || bundledGit == null)
		{
			if (!id.equals(preferencesAction))
			{
				super.handleAction(id);
			}
			else
			{
				preferencesOpener.open(PreferencesEntryPoint.EXECUTABLE, DisplayManager.getPlatformHelper().getRootScope());
			}
		}
		else
		{
			gitConfigurator.setExecutable((Path) bundledGit.first);
			// After switching executables the notification closes with false, while the
			// preferences branch leaves it open.
			close(false);
		}
	}

	@Override
	protected void initialize()
	{
		setPriority(7);
	}
}
