/*
 * Watches the changed-files panel and asks ChangesPanel to reset its revert confirmation whenever
 * the selected file's location or kind differs from the last one seen. The last entry and kind are
 * remembered between events. They stay unchanged when there is no cache or no selection.
 */
package norterex;

class NodeCacheListener implements ChangeListener2
{
	final ChangesPanel panel;
	private FileLocation lastKind;
	private TaskContext lastNode;

	NodeCacheListener(ChangesPanel panel)
	{
		this.panel = panel;
	}

	public void onSelectionChanged(ChangedFilesPanel selection)
	{
		RepositoryLog nodeCache = panel.cacheHost.getNodeCache();
		if (nodeCache == null)
			return;

		ChangeStatusInfo node = panel.selectionModel.getStatusInfo();
		if (node == null)
			return;

		FileLocation kind = node.getKind();
		ChangedEvent entry = new ChangedEvent(nodeCache.getRepository(), node.getRef());
		// The first event always resets, because lastNode starts out null.
		if ((this.lastNode == null) || !TaskContext.isSameLocation(entry, this.lastNode) || !kind.equals(this.lastKind))
			panel.resetRevertConfirm();

		this.lastNode = entry;
		this.lastKind = kind;
	}

	@Override
	public void notifyChanged(Object source)
	{
		onSelectionChanged((ChangedFilesPanel)source);
	}
}
