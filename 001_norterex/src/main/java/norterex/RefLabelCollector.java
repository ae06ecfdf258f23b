/*
 * Turns a selection of refs into menu actions for the registered external tools. The public entry
 * points wrap a navigator in a consumer and pass sets of ref lists to addLabelsFor. For each tool,
 * addLabelsFor picks a one-list or two-list form from the selection size and the tool's variables.
 * Those builders filter refs by the tool's ref-or-sha preference, then add a direct single-ref
 * action or a row item holding the whole list. Every action created is kept in items until
 * disposeItems releases it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefLabelCollector
{
	private final List items = new ArrayList<>();
	private final CommandAwareComponent repoView;
	private final ToolRegistry refs;
	/**
	 * Package-visible so LabelRowItem can read them when it runs a tool.
	 */
	final ActionContext3 labelFactory;
	final ContentMerger treeModel;

	public RefLabelCollector(CommandAwareComponent repoView, ToolRegistry refs,
							 ActionContext3 labelFactory, ContentMerger treeModel)
	{
		this.repoView = repoView;
		this.refs = refs;
		this.labelFactory = labelFactory;
		this.treeModel = treeModel;
	}

	public void addLabelsFromSet(Set refSets, RepoPaths parent, MenuNavigator navigator)
	{
		this.addLabelsFor(refSets, parent, (Consumer<Action>)(ji)->{
			navigator.select(ji);
		});
	}

	public void addLabelsFromList(@Nullable List nodes, @NotNull RepoPaths parent, @NotNull TreeNavigator navigator)
	{
		if (parent == null)
		{
			throwNotNull(0);
		}

		if (navigator == null)
		{
			throwNotNull(1);
		}

		this.addLabelsForList(nodes, parent, (Consumer<Action>)(ji)->{
			navigator.select(ji);
		});
	}

	public void disposeItems()
	{
		for (FilterBase item : (List<FilterBase>)this.items)
		{
			item.dispose();
		}
		this.items.clear();
	}

	private void addLabelsFor(Set refSets, RepoPaths parent, Consumer consumer)
	{
		// A tool is offered only if its variables include the commit key. One set is used only by
		// tools without commit2, exactly two sets only by tools with it, and any other count adds
		// nothing.
		for (ExternalTool tool : (List<ExternalTool>)this.refs.getTools())
		{
			Set flags = tool.getFileStarter().getVariables();
			if (!flags.contains(ExternalTool.commit.getKey()))
			{
				continue;
			}
			boolean supportsCommit2 = flags.contains(ExternalTool.commit2.getKey());
			if (refSets.size() == 1 && !supportsCommit2)
			{
				List refInfos = (List)refSets.iterator().next();
				if (refInfos.size() >= 1)
				{
					this.addRefListLabel(tool, refInfos, parent, consumer);
				}
			}
			else if (refSets.size() == 2 && supportsCommit2)
			{
				// Empty lists sort first; otherwise lists are ordered by the name of their first
				// ref, which fixes which list goes first in the two-list label.
				Iterator sorted = CollectionUtils.sortedCopy(refSets, (Comparator<List>)(p1, p2) ->
				{
					return p1.isEmpty() ? (p2.isEmpty() ? 0 : -1) : (
						p2.isEmpty() ? 1 : RefNameComparator.INSTANCE.compareNames((NamedRef2)p1
						.getFirst(), (NamedRef2)p2.get(0)));
				}).iterator();
				this.addTwoListLabel(tool, (List)sorted.next(), (List)sorted.next(), parent,
									 consumer);
			}
		}
	}

	private void addLabelsForList(@Nullable List nodes, @NotNull RepoPaths parent, @NotNull Consumer consumer)
	{
		if (parent == null)
		{
			throwNotNull(2);
		}

		if (consumer == null)
		{
			throwNotNull(3);
		}

		// A null selection adds nothing; an empty list reaches addLabelsFor as an empty set, which
		// also adds nothing.
		if (nodes == null)
		{
			return;
		}

		// A set, so nodes with equal states collapse: two nodes sharing one state give size 1 and
		// the single-list path. Any node that is not a BranchNode empties the set, so a mixed
		// selection yields no labels.
		Set refSets = new HashSet<>();

		for (ColumnRendererFactory node : (List<ColumnRendererFactory>)nodes)
		{
			if (node instanceof BranchNode)
			{
				BranchNode branchNode = (BranchNode)node;
				refSets.add(Collections.singletonList(branchNode.getState()));
			}
			else
			{
				refSets.clear();
				break;
			}
		}

		this.addLabelsFor(refSets, parent, consumer);
	}

	private void addItem(String text, BaseFileAction item, @NotNull Consumer consumer)
	{
		if (consumer == null)
		{
			throwNotNull(4);
		}

		// The item is recorded before the consumer sees it, so disposeItems covers every item
		// passed on.
		item.setText(text);
		item.update();
		this.items.add(item);
		consumer.accept(item);
	}

	private void addSingleRefLabel(@NotNull ExternalTool tool, @NotNull DisplayNamedRef baseRef, @Nullable DisplayNamedRef tipRef, @NotNull RepoPaths parent, @NotNull Consumer consumer)
	{
		if (tool == null)
		{
			throwNotNull(5);
		}

		if (baseRef == null)
		{
			throwNotNull(6);
		}

		if (parent == null)
		{
			throwNotNull(7);
		}

		if (consumer == null)
		{
			throwNotNull(8);
		}

		ExternalToolRunner starter = new ExternalToolRunner(tool);
		String labelText = tool.getName();
		// Example: for tool T, base a and tip b the text is "T: a -> b"; without a tip it is just
		// "T".
		if (tipRef != null)
		{
			labelText = labelText + ": " + CommitRef3.nameOf(baseRef) + " -> " +
				CommitRef3.nameOf(
					tipRef);
		}

		starter.setSelection(null, null, Collections.emptyList(), baseRef, tipRef, parent.getRootPath(),
							 RepositoryListItem.findOriginUrl(parent), ExternalToolRunner.createResolver());
		// A runner that is not applicable is dropped without being recorded.
		if (starter.isApplicable())
		{
			this.addItem(labelText, new LabelRowItem(this, this.repoView, starter), consumer);
		}
	}

	private void addRefListLabel(@NotNull ExternalTool tool, @NotNull List specs, @NotNull RepoPaths parent, @NotNull Consumer consumer)
	{
		if (tool == null)
		{
			throwNotNull(9);
		}

		if (specs == null)
		{
			throwNotNull(10);
		}

		if (parent == null)
		{
			throwNotNull(11);
		}

		if (consumer == null)
		{
			throwNotNull(12);
		}

		if (!tool.isValidCommit(true, false))
		{
			return;
		}

		List allowedRefs = this.filterLabels(specs, tool);
		// If filtering leaves no refs, nothing is added; one ref gives a direct action, and more
		// give a row item under the ellipsized tool name.
		if (allowedRefs.size() == 1)
		{
			this.addSingleRefLabel(tool, (DisplayNamedRef)allowedRefs.getFirst(), (DisplayNamedRef)null, parent,
								   consumer);
		}
		else if (allowedRefs.size() > 1)
		{
			this.addItem(UiStrings.ellipsize(tool.getName()), new RefListRowItem(this, this.repoView, allowedRefs, tool, parent), consumer);
		}
	}

	private void addTwoListLabel(@NotNull ExternalTool tool, @NotNull List specs1, @NotNull List specs2, @NotNull RepoPaths parent, @NotNull Consumer consumer)
	{
		if (tool == null)
		{
			throwNotNull(13);
		}

		if (specs1 == null)
		{
			throwNotNull(14);
		}

		if (specs2 == null)
		{
			throwNotNull(15);
		}

		if (parent == null)
		{
			throwNotNull(16);
		}

		if (consumer == null)
		{
			throwNotNull(17);
		}

		if (!tool.isValidCommit(false, true))
		{
			return;
		}

		List refs1 = this.filterLabels(specs1, tool);
		List refs2 = this.filterLabels(specs2, tool);
		// With exactly one ref on each side, two actions are added, one per direction: for refs a
		// and b, "a -> b" and "b -> a".
		if (refs1.size() == 1 && refs2.size() == 1)
		{
			this.addSingleRefLabel(tool, (DisplayNamedRef)refs1.getFirst(), (DisplayNamedRef)refs2.get(0), parent,
								   consumer);
			this.addSingleRefLabel(tool, (DisplayNamedRef)refs2.getFirst(), (DisplayNamedRef)refs1.get(0), parent,
								   consumer);
		}
		else
		{
			// Otherwise both sides need at least one ref before a pair row item is added.
			if (refs1.size() < 1 || refs2.size() < 1)
			{
				return;
			}

			this.addItem(UiStrings.ellipsize(tool.getName()), new RefPairRowItem(this, this.repoView, refs1, refs2, tool, parent), consumer);
		}

	}

	/**
	 * Works on a copy, so the caller's list is unchanged. TRUE keeps only CommitRef3 refs, FALSE
	 * keeps only DigestLabel refs, and null keeps all of them.
	 */
	private List filterLabels(List candidateRefs, ExternalTool tool)
	{
		Boolean isRefNotSha = tool.getRefsNotShas();
		List refs = new ArrayList<>(candidateRefs);
		if (Boolean.TRUE.equals(isRefNotSha))
		{
			Iterator iterator = refs.iterator();

			while (iterator.hasNext())
			{
				DisplayNamedRef item = (DisplayNamedRef)iterator.next();
				if (!(item instanceof CommitRef3))
				{
					iterator.remove();
				}
			}
		}
		else if (Boolean.FALSE.equals(isRefNotSha))
		{
			Iterator iterator = refs.iterator();

			while (iterator.hasNext())
			{
				DisplayNamedRef item = (DisplayNamedRef)iterator.next();
				if (!(item instanceof DigestLabel))
				{
					iterator.remove();
				}
			}
		}

		return refs;
	}

	/**
	 * Maps a check index to the zero-based position of the null argument; index 12
	 * (addRefListLabel's consumer) reports "3", and index 0 falls to the default "1".
	 */
	private static void throwNotNull(int i)
	{
		Object[] os = new Object[1];
		switch (i)
		{
			case 1:
			case 3:
			case 4:
			case 11:
			case 15:
				os[0] = "2";
				break;
			case 5:
			case 9:
			case 13:
				os[0] = "0";
				break;
			case 6:
			case 10:
			case 14:
			default:
				os[0] = "1";
				break;
			case 7:
			case 12:
			case 16:
				os[0] = "3";
				break;
			case 8:
			case 17:
				os[0] = "4";
		}

		String s = String.format("Argument %s for @NotNull parameter must not be null", os);
		throw new IllegalArgumentException(s);
	}
}
