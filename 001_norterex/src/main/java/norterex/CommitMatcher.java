/*
 * Wraps connector hints so that isFixed treats an object as a commit node and reports it as fixed
 * exactly when LogGraphBuilder.isHidden holds for it under the includeMerges setting.
 */
package norterex;

class CommitMatcher extends DelegatingConnectorHints {
  private final boolean includeMerges;

  public CommitMatcher(ConnectorHints connectorHints, boolean includeMerges) {
    super(connectorHints);
    this.includeMerges = includeMerges;
  }

  public boolean matches(CommitNode commitNode) {
    return LogGraphBuilder.isHidden(commitNode, this.includeMerges);
  }

  @Override
  public boolean isFixed(Object object) {
    return this.matches((CommitNode) object);
  }
}
