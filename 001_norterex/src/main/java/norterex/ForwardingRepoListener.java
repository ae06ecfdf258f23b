/*
 * Command context that passes each call unchanged to the menu actions of the given panel
 * controller: templates, status sources, command registration, the enabled check and job
 * submission. The menuActions field is read again on every call, so whatever value the controller
 * holds at that moment is used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ForwardingRepoListener implements CommandContext {

	final RepoPanelController controls;

	ForwardingRepoListener(RepoPanelController controls) {
		this.controls = controls;
	}

	@Override
	public void setTemplate(@NotNull CommandOperation template) {
		controls.menuActions.setTemplate(template);
	}

	@Override
	public void setStatusSource(@NotNull ConfigTask config) {
		controls.menuActions.setStatusSource(config);
	}

	@Override
	public void registerCommand(@NotNull CommandHandler handler, @NotNull OperationSource info) {
		controls.menuActions.registerCommand(handler, info);
	}

	@Override
	public boolean isEnabled() {
		return controls.menuActions.isEnabled();
	}

	@Override
	public void submit(@NotNull Job job) {
		controls.menuActions.submit(job);
	}
}
