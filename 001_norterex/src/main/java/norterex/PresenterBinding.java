package norterex;

import org.jetbrains.annotations.Nullable;

final class PresenterBinding extends TreeAwareBase
{

	private final DetailsPresenter presenter;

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
		// Every selected node, null included, is passed on; force is ignored.
		presenter.setNode(selectedNode);
	}
}
