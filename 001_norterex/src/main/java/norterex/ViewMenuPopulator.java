/*
 * Builds the view menu for the current view mode, plus a second menu of toggles that decide which
 * optional actions appear in it. listenerFor returns a listener that copies the mode and filtered
 * flag from a RevisionViewModel and rebuilds only when one of them changed. Each rebuild sets
 * enabledKeys and currentFilter for its mode, and refresh's toggle handler reads both. For that
 * reason refresh calls rebuild before registering the handler. Toggling an item flips its id in
 * the view's FilterSet, which persists the change, and then rebuilds the menu.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.ActionIds;

final class ViewMenuPopulator
{
	/**
	 * A marker placed in enabledKeys lists; refresh compares entries with it by identity and emits
	 * a separator instead of a toggle.
	 */
	private static final ActionEvent separatorKey;

	static
	{
		separatorKey = ActionEvent.of("separator");
	}
	private final ActionRegistryImpl source;
	private final FilterSets filters;
	private final PanelBuilder menuHost;

	private ViewSection viewMode;
	/**
	 * Mirrors RevisionViewModel.isFiltered through listenerFor. In wt and history it adds flow
	 * items and lets the branchAdd toggle hide branchAdd.
	 */
	private boolean showAll;
	/**
	 * Toggle order for the current mode, with separatorKey marking breaks; it is empty for stashes
	 * and reflog.
	 */
	private List enabledKeys;
	/**
	 * FilterSet of the current mode. It starts as null, and the stashes and reflog builders leave
	 * it as it was.
	 */
	private FilterSet currentFilter;

	/**
	 * Starts in history mode with showAll false until the listener from listenerFor reports otherwise.
	 */
	public ViewMenuPopulator(@NotNull ActionRegistryImpl actionRegistryImpl, FilterSets filterSets, @NotNull PanelBuilder panelBuilder)
	{
		super();
		this.viewMode = ViewSection.history;
		this.source = actionRegistryImpl;
		this.filters = filterSets;
		this.menuHost = panelBuilder;
	}

	public void refresh()
	{
		this.rebuild();
		this.menuHost.addHandlerWith(newItemAppender -> {
			// Empty enabledKeys, as for stashes and reflog, or no filter yet, shows one disabled
			// placeholder item instead of toggles.
			if (this.enabledKeys.isEmpty() || this.currentFilter == null)
			{
				newItemAppender.addDisabledItem("No options for this view.");
			} else
			{
				final Iterator iterator = this.enabledKeys.iterator();
				while (iterator.hasNext())
				{
					final ActionEvent actionEvent = (ActionEvent) iterator.next();
					if (actionEvent == ViewMenuPopulator.separatorKey)
					{
						newItemAppender.addSeparator();
					} else
					{
						final boolean enabled = this.currentFilter.isEnabled(actionEvent);
						final Action action = this.source.findAction(actionEvent);
						// Ids without a registered action get no toggle.
						if (action == null)
						{
							continue;
						}
						// The handler captures enabled as it was when this menu was built and
						// stores its negation, then rebuilds so the view menu shows or hides the
						// action.
						final Action toggle = ToggleActionFactory.create(Assertions.requireNotNull(action.getText()), enabled, actionEvent1 -> {
							this.currentFilter.setEnabled(actionEvent, !enabled);
							this.rebuild();
						});
						Image image = Assertions.requireNotNull(action.getImage());
						// On Windows 11, a selected toggle uses the image returned by the
						// dispatcher's decorateImage instead of the plain action image.
						if (Platform2.isWindows11() && toggle.isSelected())
						{
							image = DisplayManager.getDispatcher().decorateImage(image);
						}
						toggle.setImage(image);
						newItemAppender.add(toggle);
					}
				}
			}
		}, true);
	}

	private void rebuild()
	{
		// Dispatches on viewMode; any value outside the five handled cases throws BugException.
		this.menuHost.buildWith(true, appender -> {
			switch (this.viewMode)
			{
				case wt:
					this.buildWorkingTreeMenu(appender);
					break;
				case history:
					this.buildHistoryMenu(appender);
					break;
				case refs:
					this.buildRefsMenu(appender);
					break;
				case stashes:
					this.buildStashesMenu(appender);
					break;
				case reflog:
					this.buildReflogMenu(appender);
					break;
				default:
					throw new BugException();
			}
		});
	}

	private void buildWorkingTreeMenu(ItemAppender itemAppender)
	{
		// enabledKeys lists what the toggle menu offers for wt; ids outside it, such as stage,
		// indexEditor, unstage, discard and delete, are always added below.
		this.enabledKeys = List.of(ActionIds.remoteFetch, ActionIds.remoteFetchAll, separatorKey, ActionIds.branchAdd, ActionIds.branchAddTag, separatorKey, ActionIds.stageAll, ActionIds.unstageAll, separatorKey, ActionIds.remove, ActionIds.ignore, separatorKey, ActionIds.stashApply, separatorKey, ActionIds.log, ActionIds.annotate, ActionIds.investigate);

		this.currentFilter = this.filters.getWtFilters();
		this.addCommonItems(itemAppender);
		itemAppender.addSeparator();
		if (this.showAll)
		{
			itemAppender.add(this.source.findAction(ActionIds.flowFeatureStart));
		}
		itemAppender.addSeparator();
		// branchAdd is always added unless showAll is true and its toggle is off.
		if (!this.showAll || this.currentFilter.isEnabled(ActionIds.branchAdd))
		{
			itemAppender.add(this.source.findAction(ActionIds.branchAdd));
		}
		this.addItemIfEnabled(ActionIds.branchAddTag, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		// stageAll is gated by MainMenuFactory.unstageAllEnabled and unstageAll by
		// historyActionsEnabled, and only then checked against the filter.
		if (MainMenuFactory.unstageAllEnabled)
		{
			this.addItemIfEnabled(ActionIds.stageAll, this.currentFilter, itemAppender);
		}
		itemAppender.add(this.source.findAction(ActionIds.stage));
		itemAppender.add(this.source.findAction(ActionIds.indexEditor));
		itemAppender.add(this.source.findAction(ActionIds.unstage));
		if (MainMenuFactory.historyActionsEnabled)
		{
			this.addItemIfEnabled(ActionIds.unstageAll, this.currentFilter, itemAppender);
		}
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.remove, this.currentFilter, itemAppender);
		itemAppender.add(this.source.findAction(ActionIds.discard));
		itemAppender.add(this.source.findAction(ActionIds.delete));
		this.addItemIfEnabled(ActionIds.ignore, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.stashSave));
		this.addItemIfEnabled(ActionIds.stashApply, this.currentFilter, itemAppender);
		this.addFooterItems(itemAppender, this.currentFilter);
	}

	private void buildHistoryMenu(ItemAppender itemAppender)
	{
		// Compared with wt, here stashSave is toggleable and stashApply is always shown, and
		// showAll adds three flow items instead of one.
		this.enabledKeys = List.of(ActionIds.remoteFetch, ActionIds.remoteFetchAll, separatorKey, ActionIds.branchAdd, ActionIds.branchAddTag, separatorKey, ActionIds.merge, ActionIds.rebaseHeadTo, separatorKey, ActionIds.reset, ActionIds.resetAdvanced, separatorKey, ActionIds.stashSave, separatorKey, ActionIds.log, ActionIds.annotate, ActionIds.investigate);

		this.currentFilter = this.filters.getHistoryFilters();
		this.addCommonItems(itemAppender);
		itemAppender.addSeparator();
		if (this.showAll)
		{
			itemAppender.add(this.source.findAction(ActionIds.flowFeatureStart));
			itemAppender.add(this.source.findAction(ActionIds.integrateMain));
			itemAppender.add(this.source.findAction(ActionIds.flowFeatureFinish));
		}
		itemAppender.addSeparator();
		if (!this.showAll || this.currentFilter.isEnabled(ActionIds.branchAdd))
		{
			itemAppender.add(this.source.findAction(ActionIds.branchAdd));
		}
		this.addItemIfEnabled(ActionIds.branchAddTag, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.merge, this.currentFilter, itemAppender);
		this.addItemIfEnabled(ActionIds.rebaseHeadTo, this.currentFilter, itemAppender);
		itemAppender.add(this.source.findAction(ActionIds.cherryPick));
		itemAppender.add(this.source.findAction(ActionIds.revert));
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.reset, this.currentFilter, itemAppender);
		this.addItemIfEnabled(ActionIds.resetAdvanced, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.stashSave, this.currentFilter, itemAppender);
		itemAppender.add(this.source.findAction(ActionIds.stashApply));
		this.addFooterItems(itemAppender, this.currentFilter);
	}

	private void buildRefsMenu(ItemAppender itemAppender)
	{
		// Only the remote fetch, reset and footer ids can be toggled for refs; merge,
		// rebaseHeadTo, cherryPick and revert are always added.
		this.enabledKeys = List.of(ActionIds.remoteFetch, ActionIds.remoteFetchAll, separatorKey, ActionIds.reset, ActionIds.resetAdvanced, separatorKey, ActionIds.log, ActionIds.annotate, ActionIds.investigate);

		this.currentFilter = this.filters.getRefsFilters();
		this.addCommonItems(itemAppender);
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.branchAdd, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.merge));
		itemAppender.add(this.source.findAction(ActionIds.rebaseHeadTo));
		itemAppender.add(this.source.findAction(ActionIds.cherryPick));
		itemAppender.add(this.source.findAction(ActionIds.revert));
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.reset, this.currentFilter, itemAppender);
		this.addItemIfEnabled(ActionIds.resetAdvanced, this.currentFilter, itemAppender);
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.branchAdd));
		itemAppender.add(this.source.findAction(ActionIds.branchAddTag));
		this.addFooterItems(itemAppender, this.currentFilter);
	}

	private void buildStashesMenu(ItemAppender itemAppender)
	{
		// Stashes and reflog have no toggles: the list is empty and the items are fixed.
		this.enabledKeys = List.of();
		itemAppender.add(this.source.findAction(ActionIds.fetch));
		itemAppender.add(this.source.findAction(ActionIds.push));
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.stashApply));
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.stashDrop));
	}

	private void buildReflogMenu(ItemAppender itemAppender)
	{
		this.enabledKeys = List.of();
		itemAppender.add(this.source.findAction(ActionIds.fetch));
		itemAppender.add(this.source.findAction(ActionIds.push));
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.cherryPick));
		itemAppender.add(this.source.findAction(ActionIds.revert));
		itemAppender.addSeparator();
		itemAppender.add(this.source.findAction(ActionIds.branchAdd));
	}

	private void addCommonItems(ItemAppender itemAppender)
	{
		// fetch and push always appear, and the two remote fetch variants between them depend on
		// currentFilter, so each builder must set it before calling this.
		itemAppender.add(this.source.findAction(ActionIds.fetch));
		this.addItemIfEnabled(ActionIds.remoteFetch, this.currentFilter, itemAppender);
		this.addItemIfEnabled(ActionIds.remoteFetchAll, this.currentFilter, itemAppender);
		itemAppender.add(this.source.findAction(ActionIds.push));
	}

	private void addFooterItems(ItemAppender itemAppender, FilterSet filterSet)
	{
		itemAppender.addSeparator();
		this.addItemIfEnabled(ActionIds.log, filterSet, itemAppender);
		this.addItemIfEnabled(ActionIds.annotate, filterSet, itemAppender);
		this.addItemIfEnabled(ActionIds.investigate, filterSet, itemAppender);
	}

	private void addItemIfEnabled(ActionEvent actionEvent, FilterSet filterSet, ItemAppender itemAppender)
	{
		// Unlike the direct add calls, which pass findAction's result as it is, this drops
		// disabled ids and ids whose action is null.
		if (filterSet.isEnabled(actionEvent))
		{
			final Action action = this.source.findAction(actionEvent);
			if (action != null)
			{
				itemAppender.addItemInternal(action);
			}
		}
	}

	public SettingsDirtyListener listenerFor(RevisionViewModel revisionViewModel)
	{
		// Compares both values with the last ones seen. A notification carrying the same mode and
		// filtered state rebuilds nothing, while a change to either value updates the fields and
		// rebuilds once.
		return () -> {
			final ViewSection mode = revisionViewModel.getMode();
			final boolean filtered = revisionViewModel.isFiltered();
			boolean changed = false;
			if (mode != this.viewMode)
			{
				this.viewMode = mode;
				changed = true;
			}
			if (filtered != this.showAll)
			{
				this.showAll = filtered;
				changed = true;
			}
			if (!changed)
			{
				return;
			}
			this.rebuild();
		};
	}
}
