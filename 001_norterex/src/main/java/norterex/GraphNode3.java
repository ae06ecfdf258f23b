package norterex;

/**
 * Narrows the node part type returned to BranchNode4.
 */
public interface GraphNode3 extends GapContext {
    @Override
    BranchNode4 getLayoutInfo();
}
