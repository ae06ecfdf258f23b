/*
 * The tree's accessible description of each node comes from the label provider's describe method.
 */
package norterex;

class NamedTreeBinding extends AccessibleTreeListener {
  final TreeLabelProvider labelProvider;

  NamedTreeBinding(
    DirectoryTree owner, String object, AbstractNodeTree tree,
    TreeLabelProvider provider
  ) {
    super(object, tree);
    labelProvider = provider;
  }

  @Override
  protected String describeValue(Object node) {
    return labelProvider.describe(node);
  }
}
