/*
 * Walks ResultViews and returns, for each one, the view, its linked match block and that block's
 * right block. Removal is unsupported.
 */
package norterex;

import java.util.Iterator;

@SuppressWarnings("rawtypes")
final class TripleIterator implements Iterator {
	private final Iterator iterator;

	public TripleIterator(Iterable iterable) {
		this.iterator = iterable.iterator();
	}

	@Override
	public boolean hasNext() {
		return this.iterator.hasNext();
	}

	public MergeBlock[] nextTriple() {
		// Elements that are not ResultViews fail with ClassCastException.
		ResultView view = (ResultView) this.iterator.next();
		LinkedBlock result = view.getResult();
		return new MergeBlock[]{view, result, result.getRight()};
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object next() {
		return this.nextTriple();
	}
}
