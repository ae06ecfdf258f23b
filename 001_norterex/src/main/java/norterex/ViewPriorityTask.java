/*
 * Wraps a command in a prioritized task whose priority follows the focus group's active sub-view.
 * The priority is 1 when the active id is one of the names in validViews and -1 for any other id.
 */
package norterex;

import java.util.Set;

class ViewPriorityTask extends PrioritizedTask
{
    private final Set validViews = CollectionUtils.newHashSet("graph", new String[]{"branches", "comments", "details"});
    final FocusGroup focusGroup;


    ViewPriorityTask(final ViewController owner, final Runnable command, final FocusGroup focusGroup)
    {
        super(command);
        this.focusGroup = focusGroup;
    }


    @Override
    public int getPriority()
    {
        final String activeSubId = this.focusGroup.getActiveSubId();
        return this.validViews.contains(activeSubId) ? 1 : -1;
    }
}
