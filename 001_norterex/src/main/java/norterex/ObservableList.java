/*
 * A List that reports every change to its elements through fireChanged, which calls tryRelease on
 * changeGuard, a ListChangeNotifier. Elements live in an ArrayList; add(int, E), remove(int) and
 * set write to it directly and then fire. The inherited add, remove and bulk methods of
 * AbstractList reach storage through those overrides. Bulk methods lock changeGuard around
 * AbstractList's per-element loop and call tryUnlock in finally, so the lock brackets the
 * per-element fireChanged calls even when the loop throws.
 */
package norterex;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObservableList<E> extends AbstractList<E> {

    // region Fields
    final Collection items;
    private final List<E> storage;
    /**
     * This listener is notified before the registered listeners; both public constructors pass
     * null, and notifyListener skips a null listener.
     */
    final ContentListener listener;
    private final LockCounter changeGuard;
    // endregion

    // region Constructors
    public ObservableList() {
        this(null, 0, null);
    }

    public ObservableList(Collection collection) {
        this(null, 0, collection);
    }

    private ObservableList(@Nullable ContentListener contentListener, int initialSize, @Nullable Collection content) {
        // items and changeGuard must exist before the initial addAll, which locks changeGuard and
        // fires through it.
        items = new ArrayList();
        changeGuard = new ListChangeNotifier(this);

        listener = contentListener;

        if (content != null) {
            // Presizes storage to the content size, so copying the content in does not grow the
            // ArrayList.
            initialSize = Math.max(initialSize, content.size());
        }

        storage = createStorage(initialSize);

        if (content != null) {
            addAll(content);
        }
    }
    // endregion

    // region AbstractList implementation
    @Override
    public void add(int index, E object) {
        storage.add(index, object);
        fireChanged();
    }

    @Override
    public boolean add(E value) {
        // The inherited add appends through add(size(), value), which writes to storage and fires.
        return super.add(value);
    }

    @Override
    public E remove(int index) {
        E removed = storage.remove(index);
        fireChanged();
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        // The inherited remove finds the element with the iterator, whose removal calls
        // remove(int) and fires.
        return super.remove(object);
    }

    @Override
    public E get(int index) {
        return storage.get(index);
    }

    @Override
    public E set(int index, E object) {
        E previous = storage.set(index, object);
        fireChanged();
        return previous;
    }

    @Override
    public int size() {
        return storage.size();
    }

    @Override
    public boolean addAll(Collection c) {
        changeGuard.lock();

        try {
            return super.addAll(c);
        } finally {
            changeGuard.tryUnlock();
        }
    }

    @Override
    public boolean addAll(int index, Collection c) {
        changeGuard.lock();

        try {
            return super.addAll(index, c);
        } finally {
            changeGuard.tryUnlock();
        }
    }

    @Override
    public boolean removeAll(Collection c) {
        changeGuard.lock();

        try {
            return super.removeAll(c);
        } finally {
            changeGuard.tryUnlock();
        }
    }

    /**
     * AbstractList.clear calls removeRange(0, size()), so clearing is also bracketed by the lock.
     */
    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        changeGuard.lock();

        try {
            super.removeRange(fromIndex, toIndex);
        } finally {
            changeGuard.tryUnlock();
        }
    }

    @Override
    public boolean retainAll(Collection c) {
        changeGuard.lock();

        try {
            return super.retainAll(c);
        } finally {
            changeGuard.tryUnlock();
        }
    }
    // endregion

    // region Publics
    public void addListener(@NotNull ContentListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice; removeListener removes
        // one occurrence.
        items.add(listener);
    }

    public void removeListener(@NotNull ContentListener listener) {
        items.remove(listener);
    }

    public LockCounter getChangeGuard() {
        return changeGuard;
    }

    /**
     * Each mutating override calls this once per element change; whether listeners run at that
     * point depends on changeGuard's tryRelease.
     */
    public void fireChanged() {
        changeGuard.tryRelease();
    }
    // endregion

    // region Privates
    private List createStorage(int size) {
        if (size <= 0) {
            return new ArrayList<Object>();
        }

        return new ArrayList<Object>(size);
    }
    // endregion

    // region Internals
    final void notifyListener(ContentListener listener) {
        if (listener == null) {
            return;
        }

        // Exceptions are caught and passed to Assertions.reportException, so one failing listener
        // does not stop ListChangeNotifier from notifying the rest.
        try {
            listener.contentChanged();
        } catch (Exception exc) {
            Assertions.reportException(exc);
        }
    }
    // endregion
}
