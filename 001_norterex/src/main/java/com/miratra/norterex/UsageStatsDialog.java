/*
 * Dialog asking whether usage statistics may be sent, shown only for downloadable builds whose
 * setting is still unset. It offers one checkbox, checked by default, plus explanatory text, and
 * its cancel action is labelled Exit; the checkbox state is written to GlobalSettings in
 * hasChildShells before the base class runs.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import norterex.AppPaths;
import norterex.BlockingLoader;
import norterex.CheckBoxField;
import norterex.DisplayManager;
import norterex.GlobalSettings;
import norterex.GridBuilder;
import norterex.GitUser;
import norterex.ReportMode;
import norterex.ShellScope;
import norterex.NorteRexBuild;
import norterex.StandardDialog;
import norterex.UsageStatisticsPage;
import norterex.WidgetFactory;

final class UsageStatsDialog extends StandardDialog {
	@NotNull
	private final GlobalSettings settings;

	private CheckBoxField statsCheckbox;

	public static boolean showIfNeeded(@NotNull final GlobalSettings settings, @NotNull final AppPaths appPaths) {
		// When the dialog is not needed the method returns true straight away; otherwise the
		// result comes from BlockingLoader.succeeds running the dialog factory.
		if (NorteRexBuild.getInstance().isDownloadable() && settings.getSendUsageStats() == null) {
			return BlockingLoader.succeeds(() -> {
					final ShellScope scope = DisplayManager.getPlatformHelper().createScope();
					return new UsageStatsDialog(settings, appPaths, scope);
			});
		}
		return true;
	}

	private UsageStatsDialog(@NotNull final GlobalSettings settings, @NotNull final AppPaths appPaths, @NotNull final ShellScope scope) {
		super(
				2144,
				"sgUsageStatsSettings",
				"Usage Statistics",
				"Please help to improve NorteRex's quality by automatically sending usage statistics.",
				scope);

		this.settings = settings;
		setTitle(GitUser.getAuthorEmail());

		getCancelAction().setText("Exit");
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull final Composite parent) {
		final Composite panel = WidgetFactory.createPanel(parent);

		statsCheckbox = UsageStatisticsPage.createSendStatsCheckbox(panel);
		statsCheckbox.setChecked(true);
		statsCheckbox.attachTo(uiTracker);

		final GridBuilder pl = GridBuilder.create(panel);
		pl.reset();
		pl.expandHorizontal();
		pl.expandVertical();
		pl.add(statsCheckbox, pl.currentRow(), 0);
		pl.endRow();

		// The info text starts a new row at column 0 and spans columnCount() + 1 columns.
		pl.add(UsageStatisticsPage.createInfoText(ReportMode.usageStatsOnly, panel), pl.currentRow(), 0, 1, pl.columnCount() + 1);

		return panel;
	}

	@Override
	protected void hasChildShells() {
		// Saved before delegating, so the choice is recorded before whatever the base handling
		// does next.
		settings.setSendUsageStats(statsCheckbox.isChecked());
		super.hasChildShells();
	}
}
