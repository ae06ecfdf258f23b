/*
 * Holds a string list whose whole-list replacement notifies each registered ListObserver with this
 * list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Lets {@link ListObserver observers} listen for changes in a list.
 */
final class ObservableStringList implements ListChangeSource {

	public ObservableStringList() {
		// nothing to do
	}

	public List getItems() {
		// Callers get a read-only view, so changes must go through setItems.
		return Collections.unmodifiableList(items);
	}

	public void setItems(List itemList) {
		// Replaces rather than merges, so an empty argument empties the list.
		items.clear();
		items.addAll(itemList);
		notifyObservers();
	}

	private void notifyObservers() {
		for (Iterator it = observers.iterator(); it.hasNext();) {
			ListObserver observer = (ListObserver) it.next();
			observer.onListChanged(this);
		}
	}

	private final Collection observers = new ArrayList();
	private final List items = new ArrayList();

}
