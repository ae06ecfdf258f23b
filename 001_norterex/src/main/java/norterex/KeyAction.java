package norterex;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/** An abstract handler class for text actions that are bound to the keyboard. */
public abstract class KeyAction implements KeyBindingAction
{

	/** Returns true if this action is only available in an editable text range. */
	protected abstract boolean requiresEditable();

	/** Applies the action to the specified (potentially editable) viewer. */
	protected abstract void apply(StyledText text);

	/** Binds the default set of actions to the keyboard. */
	public static void bindAll(@NotNull SpacedStyledText store, @NotNull FontSettings settings)
	{
		// Bindings are registered in this order; if two register the same key, the effect depends
		// on how bindKey handles duplicates.
		OccurrenceSelectAction.bindOccurrence(store);
		SmartHomeEndAction.register(store, settings);
		SmartDeleteAction.register(store);
		DuplicateLineAction.register(store);
		ScrollLineAction.register(store);
		ExpandWordSelectionAction.register(store);
		NewlineAction.bindNewline(store, settings);
		IndentAction.bindTab(store, settings);
		SelectLineAction.register(store);
		SmartHomeAction.register(store, settings);
		HungryBackspaceAction.register(store, settings);
		MoveLineAction.register(store);
	}

	/**
	 * Returns false for editing actions on a read-only control so the key is handled elsewhere;
	 * otherwise the key is consumed.
	 */
	@Override
	public final boolean handleKey(StyledText text, Event key)
	{
		if (requiresEditable() && !text.getEditable()) {
			return false;
		}

		apply(text);

		return true;
	}
}
