package norterex;

import org.jetbrains.annotations.Nullable;

final class PresenterBinding extends TreeAwareBase
{

	private final DetailsPresenter presenter;
	@Nullable
	private ScopedRepo shownNode;

	public static void attach(DetailsPresenter presenter, TreeController treeController, StateNotifier registry)
	{
		new PresenterBinding(presenter, treeController).attach(registry);
	}

	private PresenterBinding(DetailsPresenter presenter, TreeController treeController)
	{
		// The tree controller goes to the base class; only the presenter is kept here.
		super(treeController);
		this.presenter = presenter;
	}

	@Override
	protected void apply(@Nullable ScopedRepo selectedNode, boolean force)
	{
		// After a refresh (force) every selected node, null included, is passed on; otherwise only
		// another node than the one shown, so that file list updates do not rebuild the branches.
		if (!force && selectedNode == shownNode)
			return;
		shownNode = selectedNode;
		presenter.setNode(selectedNode);
	}
}
