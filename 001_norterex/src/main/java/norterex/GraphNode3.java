package norterex;

/**
 * Narrows the node part type returned to BranchNode4.
 */
public interface GraphNode3 extends VertexHolder {
    @Override
    BranchNode4 getLayoutInfo();
}
