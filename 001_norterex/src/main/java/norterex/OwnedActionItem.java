/*
 * Button action owned by a ValueEditorWithButton; triggering it, e.g. from its created button,
 * calls the owner's activate.
 */
package norterex;

import org.eclipse.swt.graphics.Image;

class OwnedActionItem extends ButtonAction
{
    final ValueEditorWithButton owner;

    OwnedActionItem(final ValueEditorWithButton owner, final Image image, final String text)
    {
        super(image, text);
        this.owner=owner;
    }

    @Override
    protected void onAction()
    {
        owner.activate();
    }
}
