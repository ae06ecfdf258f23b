/*
 * Confirm handler for the add-submodule wizard. It names the operation with the add-submodule
 * title and attaches output patterns for "submodule.add" from the handler's option store. It then
 * submits the wizard's pending operation, which requires the wizard's onFinish to have run first.
 */
package norterex;

class SubmoduleAddCallback extends OptionHandler2
{
	final SubmoduleAddHandler handler;
	final SubmoduleAddDialog dialog;
	
	SubmoduleAddCallback(SubmoduleAddHandler handler, SubmoduleAddDialog dialog)
	{
		this.handler = handler;
		this.dialog = dialog;
	}
	
	@Override
	protected void resetCache()
	{
		OperationName name = new OperationName(SubmoduleTexts.addSubmoduleTitle());
		name.setContext(OutputPatterns.forRefs("submodule.add", handler.repositorySettings.getOptionStore()));
		handler.repositoryModel.getCommandContext().submit(dialog.getPendingOperation(), name);
	}
}
