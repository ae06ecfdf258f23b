/*
 * Decides at startup whether the crash-reporting consent dialog must be shown, shows it if needed,
 * and stores the choice in the global settings. createIfNeeded returns true at once when consent
 * is already settled. For downloadable (preview) builds that means beta stack-trace sending is on;
 * for other builds it means no consent is pending. Otherwise it sets the cancel flag and runs the
 * dialog through BlockingLoader, returning that result. When the dialog is accepted,
 * hasChildShells writes the settings before the superclass continues.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import norterex.StandardDialog;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.AppPaths;
import norterex.BlockingLoader;
import norterex.BooleanFlag;
import norterex.WidgetFactory;
import norterex.ShellScope;
import norterex.GridBuilder;
import norterex.GlobalSettings;
import norterex.ReportMode;
import norterex.NorteRexBuild;
import norterex.CheckBoxField;
import norterex.DisplayManager;
import norterex.UsageStatisticsPage;

final class CrashReportingSettings extends StandardDialog
{
	private final boolean previewBuild;
	private final GlobalSettings crashSettings;

	private CheckBoxField sendFootprintsCheckbox;

	public static boolean createIfNeeded(GlobalSettings globalSettings, @NotNull AppPaths appPaths, @NotNull BooleanFlag cancelFlag)
	{
		// The build type is read once here and passed to the dialog, so the early-return check and
		// the saved settings both follow the same branch.
		boolean previewBuild = NorteRexBuild.getInstance().isDownloadable();
		if (previewBuild)
		{
			if (globalSettings.isSendStacktracesBeta())
			{
				return true;
			}
		}
		else
		{
			if (!globalSettings.isStacktraceConsentPending())
			{
				return true;
			}
		}

		// The flag is raised before the dialog opens and is not cleared in this method, whatever
		// the dialog returns.
		cancelFlag.setValue(true);
		return BlockingLoader.succeeds(() ->
		{
			ShellScope shell = DisplayManager.getPlatformHelper().getRootScope();
			return new CrashReportingSettings(previewBuild, globalSettings, shell);
		});
	}

	private CrashReportingSettings(boolean previewBuild, GlobalSettings crashSettings, ShellScope shell)
	{
		super(2144, "sgBugReportSettings", "Crash Reporting",
			"Please help to improve NorteRex's quality by automatically sending 'crash footprints'.",
			shell);

		this.previewBuild = previewBuild;
		this.crashSettings = crashSettings;

		setTitle(GitUser.getAuthorEmail());
		getCancelButton().setText("Exit");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite parent)
	{
		Composite container = WidgetFactory.createPanel(parent);

		sendFootprintsCheckbox = new CheckBoxField(
			"Send 'crash footprints' after an internal error has occurred", container);
		// The box starts checked, so accepting without touching it opts in to sending.
		sendFootprintsCheckbox.setChecked(true);
		sendFootprintsCheckbox.attachTo(uiTracker);

		GridBuilder pl = GridBuilder.create(container);
		pl.setup();
		pl.pack();

		pl.nextRow();
		pl.attach(sendFootprintsCheckbox, pl.currentRow(), 0);

		pl.finish();
		pl.attach(UsageStatisticsPage.createInfoText(
			ReportMode.bugReportsOnly,
			container
		), pl.currentRow(), 0, 1, pl.getColumnCount() + 1);

		// Only preview builds get the warning binding; on other builds unchecking the box shows no
		// message.
		if (previewBuild)
		{
			sendFootprintsCheckbox.bind(value ->
			{
				// A null message clears the warning as soon as the box is checked again.
				setMessage2(sendFootprintsCheckbox.isChecked()
					? null
					: "Sending 'crash footprints' is required for preview builds, " +
					"because their main purposes is to get as much as possible bugs reported and fixed before release.");
			});
		}

		return container;
	}

	@Override
	protected void hasChildShells()
	{
		// On preview builds the checkbox value is ignored and both flags become true, which
		// satisfies the early-return test in createIfNeeded.
		if (previewBuild)
		{
			crashSettings.setSendStacktracesBeta(true);
			crashSettings.setSendStacktraces(true);
		}
		else
		{
			// Only non-preview builds store the user's actual choice.
			crashSettings.setSendStacktraces(sendFootprintsCheckbox.isChecked());
		}

		super.hasChildShells();
	}
}
