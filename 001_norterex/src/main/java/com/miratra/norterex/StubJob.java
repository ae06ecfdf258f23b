/*
 * A placeholder action: execute does nothing, isEnabled returns false, and the listener is
 * ignored.
 */
package com.miratra.norterex;

import norterex.Action;

class StubJob extends Action
{
	StubJob(final ActionMenuListener listener)
	{
	}

	@Override
	protected void execute()
	{
	}

	@Override
	protected boolean isEnabled()
	{
		return false;
	}
}
