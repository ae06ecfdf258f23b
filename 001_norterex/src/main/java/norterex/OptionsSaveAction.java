/*
 * An action that calls link() on the LinkPair it was built with.
 */
package norterex;

class OptionsSaveAction extends Action
{
	final LinkPair editor;

	OptionsSaveAction( LinkPair editor )
	{
		this.editor = editor;
	}

	@Override
	protected void execute()
	{
		editor.link();
	}
}
