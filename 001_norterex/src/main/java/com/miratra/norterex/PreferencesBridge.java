package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.BehaviorProvider;
import norterex.ChangeRegistry;
import norterex.FilePatternModel;
import norterex.PaneOptions;
import norterex.SafeSupplier;
import norterex.SearchHistoryModel;
import norterex.TextComponentContext;
import norterex.TextPane;
import norterex.UndoEvent;
import norterex.ViewHandle;

/**
 * Supplies text panes with settings from settingsSource and re-attaches and refreshes every
 * registered pane when the text-component preferences change.
 */
final class PreferencesBridge implements TextComponentContext
{
	/**
	 * Raw list holding TextPane instances only; it is cast back in refreshComponents.
	 */
	private final List listeners = new ArrayList();

	private final Executor executor;
	private final UndoEvent settingsSource;

	public PreferencesBridge(Executor executor, UndoEvent settingsSource, ChangeRegistry changeRegistry)
	{
		this.executor = executor;
		this.settingsSource = settingsSource;

		// The subscription is never removed, so this bridge lives as long as the registry.
		changeRegistry.subscribe(
			"settings.preferences.textcomponents", ids -> refreshComponents());
	}

	@Override
	public Executor getExecutor()
	{
		return executor;
	}

	@Override
	public PaneOptions getViewSettings()
	{
		// Both view and display settings come from the same settings object.
		return settingsSource.getSettings();
	}

	@Override
	public BehaviorProvider getDisplaySettings()
	{
		return settingsSource.getSettings();
	}

	@Override
	public ViewHandle createRenderer(Display display)
	{
		return SafeSupplier.create(settingsSource.getRendererSource());
	}

	@Override
	public void addListener(TextPane textComponent)
	{
		// The group listener is attached on registration as well as on every refresh, so panes
		// pick up the current listener group.
		textComponent.addGroupListener(settingsSource.getListenerGroup());
		listeners.add(textComponent);
	}

	@Override
	public void removeListener(TextPane textComponent)
	{
		// Only drops the pane from the refresh list; the group listener attached earlier is not
		// removed here.
		listeners.remove(textComponent);
	}

	@Override
	public SearchHistoryModel getThemeSettings()
	{
		return settingsSource.getSettings().getThemeSettings();
	}

	@Override
	public int getScale()
	{
		return settingsSource.getSettings().getScale();
	}

	@Override
	@NotNull
	public FilePatternModel getSharedState()
	{
		return settingsSource.getSharedState();
	}

	private void refreshComponents()
	{
		// Iterates the live list; a pane added or removed from inside refresh would throw
		// ConcurrentModificationException.
		for (TextPane listener : (List<TextPane>) listeners)
		{
			listener.addGroupListener(settingsSource.getListenerGroup());
			listener.refresh();
		}
	}
}
