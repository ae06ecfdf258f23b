/*
 * Action that copies the string form of a fixed resource URI to the clipboard when run.
 */
package norterex;

class CopyContentAction extends Action {

	final ResourceUri content;

	CopyContentAction(String name, ResourceUri content) {
		super(name);
		this.content = content;
	}

	@Override
	protected void execute() {
		DisplayManager.copyToClipboard(this.content.asString());
	}

}
