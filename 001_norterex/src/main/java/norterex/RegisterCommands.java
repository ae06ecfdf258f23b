/*
 * Holds the services the registration dialog needs and opens that dialog. It is reached either
 * directly through openRegistration or through the Register action built by createRegisterAction.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class RegisterCommands
{
	private final LicenseManager licenseStore;
	private final ProxySettings options;
	private final AppRestarter restartSupport;
	private final Executor executor;
	private final FrameManager exitHandler;

	public RegisterCommands(@NotNull final LicenseManager licenseStore, @NotNull final ProxySettings options,
		@NotNull final AppRestarter restartSupport, @NotNull final Executor executor, @NotNull final FrameManager exitHandler)
	{
		this.licenseStore = licenseStore;
		this.options = options;
		this.restartSupport = restartSupport;
		this.executor = executor;
		this.exitHandler = exitHandler;
	}

	public Action createRegisterAction(@NotNull ShellScope parentSource)
	{
		return new RegisterAction3(this, "Register", parentSource);
	}

	public void openRegistration(@NotNull Runnable registrationHandler, @NotNull ShellScope parentSource)
	{
		// A new DefaultUrlOpener is built on every call from the current proxy settings and parent
		// scope.
		DefaultUrlOpener urlOpener = new DefaultUrlOpener(this.options, parentSource);
		
		// registrationHandler runs through RunnableCompletion when the dialog reports completion.
		RegisterDialog.create(this.licenseStore, urlOpener, this.restartSupport, this.executor, this.exitHandler, parentSource).show(new RunnableCompletion(this, registrationHandler));
	}
}
