/*
 * Walks an Iterable of PairedChange objects and returns each together with its counterpart as a
 * two-element array; next delegates to nextPair and remove is not supported.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

final class PairIterator implements Iterator {

    private final Iterator iterator;

    public PairIterator(@NotNull Iterable diffs) {
        this.iterator = diffs.iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    public PairedChange[] nextPair() {
        // An element that is not a PairedChange fails here with ClassCastException.
        PairedChange change = (PairedChange)iterator.next();
        return new PairedChange[]{change, change.getCounterpart()};
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object next() {
        return nextPair();
    }
}
