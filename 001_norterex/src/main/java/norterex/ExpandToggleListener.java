/*
 * Handles link clicks in a commit header. "expand" and "inflate" set the panel's wanted state, and
 * any other command is opened in a browser. Either way the whole panel group is laid out again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ExpandToggleListener extends UrlLinkAction
{
    final CommitHeaderPanel owner;

    ExpandToggleListener(CommitHeaderPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void setValue(@NotNull String command, Object arg)
    {
        if ("expand".equals(command)) {
            owner.wantExpanded = true;
        } else if ("inflate".equals(command)) {
            owner.wantExpanded = false;
        } else {
            BrowserLauncher.open(command);
        }
        owner.panelGroup.layoutAll();
    }
}
