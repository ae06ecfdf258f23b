/*
 * Action labelled "Generate Token" that, on execution, opens an AzureGenerateTokenPage. It hands
 * the page the listener and the services it was given at construction.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

final class GenerateTokenAction extends Action {
	private final TokenListener listener;

	private final ProxySettings client;
	private final Executor executor;
	private final FingerprintStore provider;
	private final ShellScope context;

	public GenerateTokenAction(
			@NotNull TokenListener listener,
			@NotNull ProxySettings client,
			@NotNull Executor executor,
			@NotNull FingerprintStore provider,
			@NotNull ShellScope context) {
		this.listener = listener;
		this.client = client;
		this.executor = executor;
		this.provider = provider;
		this.context = context;

		setText("Generate Token");
	}

	@Override
	protected void execute() {
		AzureGenerateTokenPage page = new AzureGenerateTokenPage(listener, client, executor, provider, context);
		// A new page is built on each execution and shown with OptionHandler.NO_OP; execute keeps
		// no reference to it.
		page.show(OptionHandler.NO_OP);
	}
}
