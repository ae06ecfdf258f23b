/*
 * Selection model over a GraphView. Every model change of the view is re-fired to this
 * controller's listeners, and the selected row is the view's anchor cast to GraphItem.
 */
package norterex;

public class GraphSelectionController extends ListModelBase {

    private final GraphView graphView;
    private boolean enabled = true;

    public GraphSelectionController(GraphView v) {
        this.graphView = v;
        v.addModelListener(() -> {
            GraphSelectionController.this.fireChanged();
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public GraphItem getSelectedRow() {
        return (GraphItem) graphView.getAnchor();
    }

}
