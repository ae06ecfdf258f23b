/*
 * Continue action of the expired-build dialog: marks the owner's callback true, then closes the
 * dialog with code 2.
 */
package com.miratra.norterex;

import norterex.Action;

class ContinueButton extends Action {
	final StartupExpiredDialog owner;

	ContinueButton(final StartupExpiredDialog owner, final String caption) {
		super(caption);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		owner.callback.setValue(true);
		owner.close(2);
	}
}
