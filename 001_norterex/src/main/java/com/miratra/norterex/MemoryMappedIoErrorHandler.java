/*
 * Handles an InternalError whose message contains "unsafe memory access". It shows an error dialog
 * explaining a memory-mapped I/O failure and reports the error as processed silently. Any other
 * throwable, or an InternalError with a null message, gets null. The dialog's button is labelled
 * Force Exit and runs ExitAction, which disposes the display and ends the process.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.Nullable;

import norterex.AppInfo;
import norterex.GitUser;
import norterex.ErrorResolution;
import norterex.MessageDialog2;
import norterex.Platform2;
import norterex.DisplayManager;
import norterex.ThrowableHandler;
import norterex.ComponentKind;

class MemoryMappedIoErrorHandler implements ThrowableHandler
{
	@Override
	@Nullable
	public ErrorResolution resolve(Throwable error)
	{
		// The null check comes before contains, so a message-less InternalError returns null
		// instead of throwing.
		if (error instanceof InternalError internalError
			&& internalError.getMessage() != null
			&& internalError.getMessage().contains("unsafe memory access"))
		{
			DisplayManager.syncExec(() ->
			{
				StringBuilder text = new StringBuilder();
				text.append("Usually this kind of errors are related to network or disk fault (depending on where your repository is located).");
				// Only Windows users are pointed at the Event Log; the closing paragraph is added
				// on every platform.
				if (Platform2.isWindows())
				{
					text.append(" In order to confirm, please review the Windows Event Log and send us anything relevant you can find to ");
					text.append(GitUser.getCommitterName());
					text.append(".");
				}
				text.append("\n\nIf you encounter this problem more frequently or you have any suspect on what might have caused this problem, please let us know at ");
				text.append(GitUser.getCommitterName());
				text.append(".");

				MessageDialog2 dialog = MessageDialog2.error("scDialogAssertionHandlerMemoryMappedIOFailed", "Memory-Mapped I/O Failure",
					"NorteRex ran into an internal error related to memory-mapped I/O.",
					text.toString(), false, DisplayManager.getPlatformHelper().getRootScope(), new ComponentKind[0]);
				dialog.setTitle3("Force Exit");
				dialog.show(new ExitAction(this));
			});

			return ErrorResolution.processedSilently;
		}

		return null;
	}
}
