/*
 * Dialog handler that disposes the display and then ends the process with exit status -1.
 */
package com.miratra.norterex;

import norterex.OptionHandler2;
import norterex.DisplayManager;

class ExitAction extends OptionHandler2
{
	ExitAction(MemoryMappedIoErrorHandler outer)
	{
	}

	@Override
	protected void resetCache()
	{
		DisplayManager.disposeDisplay();
		System.exit(-1);
	}
}
