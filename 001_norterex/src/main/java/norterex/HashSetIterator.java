/*
 * Iterates the set by returning the value of each successive node.
 */
package norterex;

class HashSetIterator extends HashIterator {
	HashSetIterator(StrategyHashSet outerInstance) {
		super(outerInstance);
	}

	public Object next() {
		return nextNode().getValue();
	}
}
