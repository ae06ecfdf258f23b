/*
 * Turns each frame close into a forced frame-removal GC request that may block the UI. Frame
 * opening is ignored.
 */
package com.miratra.norterex;

import norterex.FrameListener;
import norterex.FrameWindow;

class WatchdogFrameListener implements FrameListener
{
	final MemoryWatchdog watchdog;

	WatchdogFrameListener(final MemoryWatchdog watchdog)
	{
		this.watchdog = watchdog;
	}

	@Override
	public void onFrameOpened(final FrameWindow frame)
	{
	}

	@Override
	public void onFrameClosed(final FrameWindow frame)
	{
		this.watchdog.requestGc(true, "frame-removal", true);
	}
}
