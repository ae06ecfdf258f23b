/*
 * Warning dialog for an expired startup that offers a download button, an Exit button and, when
 * autoContinue is set, a Continue button held disabled until a countdown ends. Continue and Exit
 * both close with code 2, so the BooleanFlag callback, set only by Continue, is what tells the
 * caller which was chosen.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

import norterex.Action;
import norterex.BooleanFlag;
import norterex.BrowserOpenTask;
import norterex.ButtonKind;
import norterex.ButtonPanel;
import norterex.DebugFlags;
import norterex.MessageDialog;
import norterex.MnemonicAssigner;
import norterex.ShellScope;

public final class StartupExpiredDialog extends MessageDialog {
	// 30 seconds for official builds, 3 seconds for debugging
	final static int countdownSeconds = DebugFlags.isDebugBuild ? 3 : 30;

	private final String downloadUrl;
	private final boolean autoContinue;
	final BooleanFlag callback;
	/**
	 * Created only when autoContinue is true; the countdown timer updates its label and enabled
	 * state.
	 */
	Action continueButton;

	public StartupExpiredDialog(@NotNull final String title, @NotNull final String text,
			@NotNull final String downloadUrl, final boolean autoContinue, @NotNull final String buildReport,
			@NotNull final ShellScope scope, final BooleanFlag callback) {
		super(warningType, "sgStartupExpired", title, text, buildReport, scope);

		this.downloadUrl = downloadUrl;
		this.autoContinue = autoContinue;
		this.callback = callback;
	}

	@Override
	protected Button createActionButton(@NotNull final ButtonPanel buttons, @NotNull final MnemonicAssigner nmac) {
		final Button result =
				createButton(
						new BrowserOpenTask(
								"Download New Version",
								downloadUrl,
								"Open Browser",
								getShellScope()
						),
						ButtonKind.AFFIRMATION,
						buttons,
						nmac
				);

		if (autoContinue) {
			// Assigned before the timer starts, because each tick dereferences this field.
			continueButton = new ContinueButton(this, "Continue (" + countdownSeconds + ")");
			continueButton.setEnabled(false);
			final long ts = System.currentTimeMillis();
			// Ticks every 100 ms and repeats until the countdown stops it; the task is scoped to
			// the dialog's shell.
			new CountdownTimer(this, 100, true, getShell(), ts).start();

			createButton(continueButton, ButtonKind.AFFIRMATION, buttons, nmac);
		}

		createNamedButton("Exit", 2, ButtonKind.CANCEL, buttons, nmac);

		return result;
	}
}
