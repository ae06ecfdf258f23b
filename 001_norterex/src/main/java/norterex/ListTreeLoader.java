/*
 * Drop-menu action that, when run, builds a cherry-pick operation over a list of items. The first
 * element of itemsSource is cast to FsPath and passed along with the tree source. Git settings,
 * history provider, change callback and pattern source all come from the owning DropMenuBuilder's
 * options.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class ListTreeLoader extends AbstractDropAction
{
	final List items;
	/**
	 * Its first element must be an FsPath, because createOperation casts it without checking.
	 */
	final NullablePair itemsSource;
	final CommitRef3 treeSource;
	final ActionContext3 treeLookup;

	final DropMenuBuilder owner;

	ListTreeLoader (DropMenuBuilder menuBuilder, String title, String description, RepoPaths repo, ActionContext3 context, List items,
		NullablePair itemsSource, CommitRef3 treeSource, ActionContext3 treeLookup)
	{
		super (title, description, repo, context);
		owner = menuBuilder;
		this.items = items;
		this.itemsSource = itemsSource;
		this.treeSource = treeSource;
		this.treeLookup = treeLookup;
	}

	@Override
	@NotNull
	protected CommandHandler createOperation (@NotNull RepoPaths repo, @NotNull ShellScope scope)
	{
		// Fails if itemsSource is null, so callers must supply it.
		CommandHandler operation = new CherryPickOperation (repo, items, true, false, (FsPath) Assertions.requireNotNull (itemsSource).first,
			treeSource, owner.options.getGitSettings(), owner.options.getHistoryProvider(),
			treeLookup.getOperationHost(), owner.options, owner.options.getChangeCallback(), owner.options.getPatternSource(), scope);

		return operation;
	}
}
