/*
 * Repeating task that counts down the seconds on the dialog's Continue button label and enables
 * the button once the countdown ends.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Widget;

import norterex.DelayedUpdateTask;

class CountdownTimer extends DelayedUpdateTask {
	final long startMillis;
	final StartupExpiredDialog owner;

	CountdownTimer(final StartupExpiredDialog owner, final int interval, final boolean repeat, final Widget scope, final long timeMillis) {
		super(interval, repeat, scope);
		this.owner = owner;
		this.startMillis = timeMillis;
	}

	@Override
	protected void update() {
		// Whole seconds left, by integer division: 29,500 ms after start with a 30 s countdown
		// gives 30 - 29 = 1.
		final long remaining = StartupExpiredDialog.countdownSeconds - (System.currentTimeMillis() - startMillis) / 1000;
		if (remaining <= 0L) {
			stop();
			owner.continueButton.setEnabled(true);
			owner.continueButton.setText("Continue");
		} else {
			owner.continueButton.setText("Continue (" + remaining + ")");
		}
	}
}
