package norterex;

/**
 * Something laid out as one vertex of the graph, holding its layout state.
 */
public interface VertexHolder extends LayoutAware {
}
