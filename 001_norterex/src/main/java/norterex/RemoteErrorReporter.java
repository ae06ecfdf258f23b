/*
 * Shows each RemoteResolver failure to the user as a deferred warning dialog whose identifier,
 * title and text are built from the action name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RemoteErrorReporter implements RemoteErrorListener
{
	@NotNull
	private final String actionName;

	@NotNull
	private final ShellScope scope;

	public RemoteErrorReporter(@NotNull String actionName, @NotNull ShellScope scope)
	{
		this.actionName = actionName;
		this.scope = scope;
	}

	@Override
	public void onUnknownRemote(@NotNull Remote remote)
	{
		// The identifier differs for each kind of failure, for example stdPushUnknownRemote for
		// the action name Push, so each warning is kept apart.
		MessageDialogs.showWarningLater(
				"std" + actionName + "UnknownRemote",
				actionName,
				actionName + " is not applicable for remote '" + remote.getRemoteName() + "'.",
				"The remote seems to be no plain Git remote.",
				false,
				scope, new ComponentKind[0]
		);
	}

	@Override
	public void onNoRemote()
	{
		// The message lower-cases the action name, so Push gives "Can't push without a remote."
		MessageDialogs.showWarningLater("std" + actionName + "NoRemote", actionName,
				"Can't " + actionName.toLowerCase() + " without a remote.",
				"The remote repository has to be configured before.",
				false,
				scope, new ComponentKind[0]);
	}

	@Override
	public void onMultipleRemotes()
	{
		MessageDialogs.showWarningLater("std" + actionName + "MultipleRemotes", actionName,
				"Can't " + actionName.toLowerCase() + " with multiple remotes.",
				"Multiple remotes are currently not supported in this window.",
				false,
				scope, new ComponentKind[0]);
	}
}
