package norterex;

import org.eclipse.swt.graphics.Image;

class OwnedActionItem extends ActionItem3
{
    final ActionItem4 owner;

    OwnedActionItem(final ActionItem4 owner, final Image image, final String text)
    {
        super(image, text);
        this.owner=owner;
    }

    @Override
    protected void onAction()
    {
        // Triggering the item activates its owner instead of acting itself.
        owner.activate();
    }
}
