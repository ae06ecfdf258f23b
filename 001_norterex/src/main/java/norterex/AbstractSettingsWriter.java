/*
 * Fills a repository tool menu with a fixed sequence of action ids, separating groups with
 * clearSelection calls, and inserts items from addItems and from a MoveToMenuBuilder at set
 * points. The local flag makes addItems run unconditionally and leaves out the log and rename
 * actions.
 */
package norterex;

import com.miratra.norterex.ActionIds;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractSettingsWriter extends ToolMenuContributor {
    private final boolean local;
    private final StateTrackingView settingsSource;
    private final MoveToMenuBuilder settingsWriter;

    protected AbstractSettingsWriter(ActionRegistry actions, ToolRegistry tools, boolean local, StateTrackingView settingsSource, RepositoryLocator locator, ShellScope scope) {
        super(actions, tools);
        this.local = local;
        this.settingsSource = settingsSource;
        this.settingsWriter = new MoveToMenuBuilder(locator, scope);
    }

    @Override
    protected void populate(@NotNull TreeNavigator nav) {
        nav.select(ActionIds.repositoryOpen);
        nav.select(ActionIds.repositoryOpenInNewWindow);
        // select(open) runs first in every case, so the open action is always tried; local only
        // forces addItems when that select returns false.
        if (nav.select(ActionIds.open) || this.local) {
            this.addItems(nav);
        }

        nav.select(ActionIds.repositoryClose);
        nav.select(ActionIds.repositoryAddGroup);
        nav.clearSelection();
        nav.select(ActionIds.commit);
        nav.select(ActionIds.add);
        nav.select(ActionIds.ignore);
        if (!this.local) {
            nav.select(ActionIds.log);
        }

        nav.select(ActionIds.fetch);
        nav.select(ActionIds.push);
        nav.select(ActionIds.pushToGerrit);
        nav.select(ActionIds.sync);
        nav.clearSelection();
        nav.select(ActionIds.refresh);
        nav.clearSelection();
        this.writeSettings(nav);
        if (!this.local) {
            nav.select(ActionIds.rename);
        }

        nav.select(ActionIds.repositoryFavorite);
        nav.select(ActionIds.repositoryRename);
        nav.select(ActionIds.repositoryRemove);
        nav.clearSelection();
        nav.select(ActionIds.copyPath);
        nav.clearSelection();
        nav.select(ActionIds.repositorySettings);
    }

    private void writeSettings(TreeNavigator nav) {
        // The selection is read fresh on each populate call, so the built menu reflects the state
        // at that moment.
        RepositoryListSelection sel = this.settingsSource.getState();
        this.settingsWriter.buildMenu(sel, nav.getTree());
    }
}
