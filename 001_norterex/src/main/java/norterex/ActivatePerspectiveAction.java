/*
 * Resets the current perspective: builds a fresh default layout for the current id with
 * createPerspective, stores it and applies it.
 */
package norterex;

class ActivatePerspectiveAction extends Action {
    final LayoutComponent host;
    
    ActivatePerspectiveAction(LayoutComponent host) {
        this.host = host;
    }

    @Override
    protected void execute() {
        LayoutNode node = host.createPerspective(host.currentId);
        host.putPerspective(host.currentId, node);
        host.applyLayout(node, host.currentId);
    }
}
