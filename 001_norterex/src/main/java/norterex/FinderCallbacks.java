/*
 * SearchHost for the dialog. When a search fails, it shows an info message later and clears the
 * dialog's cached search. To ask about wrapping around, it opens an option dialog whose handler
 * runs the given callback; the prompt key and texts depend on the direction.
 */
package norterex;

class FinderCallbacks implements SearchHost {
	final FindReplaceDialog owner;

	FinderCallbacks(FindReplaceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void notifyNotFound() {
		String message = EditorStrings.noMoreOccurrences();
		MessageDialogs.showInfoLater("scTextFinderNothingFound", EditorStrings.findText(), message, null, false, owner.getParentSource());
		this.owner.searchCache.swapValue(null);
	}

	@Override
	public void runSelection(boolean down, Runnable callback) {
		String label = "scTextFinderFindFrom" + (down ? "Start" : "End");
		new OptionDialog(label, EditorStrings.findText(), EditorStrings.noOccurrencesUntilEnd(down), EditorStrings.continueFromOtherEnd(down),
				EditorStrings.findFromOtherEnd(down), false, this.owner.getParentSource()).show(new RunnableCallback(this, callback));
	}
}
