/*
 * Walks the controls of a sequence of rows as one flat sequence and skips rows with no components.
 * The constructor moves to the first non-empty row, so hasNext can answer without looking ahead.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.swt.widgets.Control;

class ControlIterator implements Iterator {
    private final Iterator rowIterator;
    /**
     * Null once every row is used up; otherwise it has at least one element left.
     */
    private Iterator currentIterator;

    ControlIterator(Collection rows) {
        this.rowIterator = rows.iterator();
        this.advance();
    }

    @Override
    public boolean hasNext() {
        return this.currentIterator != null && this.currentIterator.hasNext();
    }

    /**
     * Example: rows [A, B], [], [C] yield A, B, C. After B the empty row is skipped and the
     * iterator lands on C; after C it becomes null and hasNext is false.
     */
    public Control nextControl() {
        if (this.currentIterator == null) {
            throw new NoSuchElementException();
        } else {
            Control result = (Control)this.currentIterator.next();
            if (!this.currentIterator.hasNext()) {
                this.advance();
            }

            return result;
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    // moves to the next row that still has components
    private void advance() {
        while(true) {
            // Cleared first, so running out of rows leaves null rather than the last, exhausted
            // row's iterator.
            this.currentIterator = null;
            if (!this.rowIterator.hasNext()) {
                return;
            }

            this.currentIterator = ((Row)this.rowIterator.next()).componentIterator();
            if (this.currentIterator.hasNext()) {
                return;
            }
        }
    }

    @Override
    public Object next() {
        return this.nextControl();
    }
}
