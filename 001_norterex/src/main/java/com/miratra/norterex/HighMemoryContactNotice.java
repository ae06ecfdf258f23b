/*
 * A warning notification that MemoryWatchdog shows after repeated high memory samples. describe
 * fills the notice with text and, when a support action can be built, adds a "contact-us" button.
 * handleAction runs that stored action when the same id comes back. describe must therefore run
 * before handleAction, since the action only exists after it.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.ValueSink;
import norterex.ContactSupportAction;
import norterex.Dispatcher;
import norterex.DisplayManager;
import norterex.NotificationHandler;
import norterex.GitUser;
import norterex.Notification2;
import norterex.Severity;
import norterex.VmOptionsHelper;

class HighMemoryContactNotice extends Notification2
{
	private final String contactAction = "contact-us";
	/**
	 * Replaced on every describe call. It stays null when ContactSupportAction.createSupportAction
	 * returns null, and in that case no button is added.
	 */
	private Runnable pendingAction;
	/**
	 * Supplies the context and executor that the support action is built with.
	 */
	final MemoryWatchdog watchdog;

	HighMemoryContactNotice(final MemoryWatchdog watchdog, final String id, final String resource, final String reference, final String title, final Severity severity, final Dispatcher dispatcher, final boolean flash, final NotificationHandler settings)
	{
		super(id, resource, reference, title, severity, dispatcher, flash, settings);
		this.watchdog = watchdog;
	}

	@Override
	public void describe(@NotNull final ValueSink writer, @NotNull final ActionSink sink)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(GitUser.getAuthorEmail()).append(" is close to the configured memory limit.");
		writer.getLogger(builder.toString());
		writer.setIndex(2);
		// A new builder keeps the hint paragraph from also carrying the first sentence.
		builder = new StringBuilder();
		builder.append("If you are working with huge repositories, this may be OK. In this case, ");
		VmOptionsHelper.appendVmOptionsHint(builder);
		builder.append(" for better performance.");
		writer.getLogger(builder.toString());
		final String subject = "High memory usage with";
		final String message = "PLEASE ADD DETAILS HERE:\n\n- which operation did you perform immediately before the memory-warning has occurred?\n\n- how large is your repository (files, commits)?\n\n- how long is " + GitUser.getAuthorEmail() + " running already?";
		// The fixed subject and the question template go into the support action, together with
		// the watchdog's context and executor.
		this.pendingAction = ContactSupportAction.createSupportAction(this.watchdog.context, subject, message, this.watchdog.executor, DisplayManager.getPlatformHelper().getRootScope());
		if (this.pendingAction != null)
		{
			// The extra paragraph and the Contact Support button appear only when a support action
			// exists.
			writer.setIndex(2);
			writer.getLogger("If you think that the configured memory limit is already quite high or you are not working with huge repositories, this may indicate a problem. Please let us know about it.");
			sink.addAction("Contact Support", "contact-us");
		}
	}

	@Override
	public void handleAction(@NotNull final String id)
	{
		// This relies on describe having run first, because pendingAction is only
		// assigned there. The id matches the one passed to addAction.
		if ("contact-us".equals(id))
		{
			this.pendingAction.run();
		}
	}
}
