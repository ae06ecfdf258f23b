package norterex;

/**
 * Narrows the node part type returned to GraphLayoutNode.
 */
public interface GraphNode3 extends VertexHolder {
    @Override
    GraphLayoutNode getLayoutInfo();
}
