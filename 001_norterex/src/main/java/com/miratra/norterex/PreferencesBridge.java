package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.ChangeRegistry;
import norterex.CompareColorScheme;
import norterex.CompareExecutorContext;
import norterex.ConflictColors;
import norterex.DiffColorScheme;
import norterex.FilePatternModel;
import norterex.FontSettings;
import norterex.PostChangeBehaviorProvider;
import norterex.SearchHistoryModel;
import norterex.TextComponentContext;
import norterex.TextPane;
import norterex.TextSearchSupport;
import norterex.ThemeAccess;
import norterex.UndoEvent;

/**
 * Supplies text panes, also those of the compare and merge views, with settings from
 * settingsSource and re-attaches and refreshes every registered pane when the text-component
 * preferences change.
 */
final class PreferencesBridge implements TextComponentContext, CompareExecutorContext, TextSearchSupport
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
		changeRegistry.register(
			"settings.preferences.textcomponents", ids -> refreshComponents());
	}

	@Override
	public Executor getExecutor()
	{
		return executor;
	}

	@Override
	public FontSettings getController()
	{
		// Both view and display settings come from the same settings object.
		return settingsSource.getActions();
	}

	@Override
	public PostChangeBehaviorProvider getDisplaySettings()
	{
		return settingsSource.getActions();
	}

	@Override
	@NotNull
	public PostChangeBehaviorProvider getSearchOptions()
	{
		return settingsSource.getActions();
	}

	@Override
	public CompareColorScheme createView(Display display)
	{
		return ThemeAccess.create(settingsSource.getColorsSupplier());
	}

	@Override
	@NotNull
	public ConflictColors createFor(@NotNull Display display)
	{
		return ThemeAccess.create(settingsSource.getColorsSupplier());
	}

	@Override
	@NotNull
	public DiffColorScheme createColorScheme(@NotNull Display display)
	{
		return ThemeAccess.create(settingsSource.getColorsSupplier());
	}

	@Override
	@NotNull
	public FontSettings getFontSettings()
	{
		return settingsSource.getActions();
	}

	@Override
	@NotNull
	public FilePatternModel getFilePatterns()
	{
		return settingsSource.getSyntaxHighlighting();
	}

	@Override
	public void register(TextPane textComponent)
	{
		// The font is set on registration as well as on every refresh, so panes
		// pick up the current font.
		textComponent.setDocument(settingsSource.getFont());
		listeners.add(textComponent);
	}

	/**
	 * Sets the current font, as a refresh does; the caller refreshes the pane itself.
	 */
	@Override
	public void applyTo(@NotNull TextPane textComponent)
	{
		textComponent.setDocument(settingsSource.getFont());
	}

	@Override
	public void unregister(TextPane textComponent)
	{
		// Only drops the pane from the refresh list; the font set earlier is not
		// removed here.
		listeners.remove(textComponent);
	}

	@Override
	public SearchHistoryModel getSearchHistory()
	{
		return settingsSource.getActions().getSearchHistory();
	}

	@Override
	public int getHistoryLimit()
	{
		return settingsSource.getActions().getHistoryLimit();
	}

	@Override
	@NotNull
	public FilePatternModel getModel()
	{
		return settingsSource.getSyntaxHighlighting();
	}

	private void refreshComponents()
	{
		// Iterates the live list; a pane added or removed from inside refresh would throw
		// ConcurrentModificationException.
		for (TextPane listener : (List<TextPane>) listeners)
		{
			listener.setDocument(settingsSource.getFont());
			listener.refresh();
		}
	}
}
