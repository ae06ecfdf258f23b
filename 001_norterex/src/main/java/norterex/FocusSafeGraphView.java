/*
 * Graph view model that skips a graph refresh while the filter bar's control has keyboard focus,
 * and otherwise refreshes as RefLogPanelModel does. Every constructor argument except owner goes
 * straight to the base class. owner.filterController must be assigned before refreshGraph first
 * runs.
 */
package norterex;

class FocusSafeGraphView extends RefLogPanelModel {
    final GraphController owner;

    FocusSafeGraphView(GraphController owner, boolean hasViewMode, DateFormatFactory dateFormatFactory, RowDecorator rowDecorator, GraphRefColors refColors, CommitSelectionListener coloring, Preferences preferences, GravatarCache gravatarCache, StatLogger statLogger, DrawerFactory drawerFactory, boolean firstFlag, boolean secondFlag, CommitRevealer revealer, CommitSink commitSink) {
        super(hasViewMode, dateFormatFactory, rowDecorator, refColors, coloring, preferences, gravatarCache, statLogger, drawerFactory, firstFlag, secondFlag, revealer, commitSink);
        this.owner = owner;
    }

    @Override
    public void refreshGraph() {
        if (owner.filterController.getControl().isFocusControl()) {
            return;
        }
        super.refreshGraph();
    }
}
