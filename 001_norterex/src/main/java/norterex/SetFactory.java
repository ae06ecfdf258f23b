package norterex;

import java.util.AbstractSet;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the sets of divergence pairs that the divergence calculation keeps per node; chosen by
 * {@link SetTypeProperty}.
 */
enum SetFactory {
	HASH_SET {
		@Override
		@NotNull
		Set create(@NotNull List pairList) {
			return new HashSet();
		}
	},
	LIST_SET {
		@Override
		@NotNull
		Set create(@NotNull List pairList) {
			return new ListSet();
		}
	},
	BIT_SET {
		@Override
		@NotNull
		Set create(@NotNull List pairList) {
			return new PairBitSet(pairList);
		}
	};

	/**
	 * The list holds every pair of the calculation at its {@link DivergencePair#index}.
	 */
	@NotNull
	abstract Set create(@NotNull List pairList);

	/**
	 * One bit per pair of the list, set when the pair is contained.
	 */
	private static final class PairBitSet extends AbstractSet {
		private final List pairList;
		private final BitSet bits = new BitSet();

		PairBitSet(List pairList) {
			this.pairList = pairList;
		}

		@Override
		public boolean add(Object o) {
			int index = ((DivergencePair) o).index;
			if (this.bits.get(index)) {
				return false;
			}
			this.bits.set(index);
			return true;
		}

		@Override
		public boolean contains(Object o) {
			return o instanceof DivergencePair && this.bits.get(((DivergencePair) o).index);
		}

		@Override
		public boolean remove(Object o) {
			if (!contains(o)) {
				return false;
			}
			this.bits.clear(((DivergencePair) o).index);
			return true;
		}

		@Override
		public int size() {
			return this.bits.cardinality();
		}

		@Override
		public boolean isEmpty() {
			return this.bits.isEmpty();
		}

		@Override
		public Iterator iterator() {
			return new Iterator() {
				private int next = bits.nextSetBit(0);
				private int last = -1;

				@Override
				public boolean hasNext() {
					return this.next >= 0;
				}

				@Override
				public Object next() {
					if (this.next < 0) {
						throw new NoSuchElementException();
					}
					this.last = this.next;
					this.next = bits.nextSetBit(this.next + 1);
					return pairList.get(this.last);
				}

				@Override
				public void remove() {
					if (this.last < 0) {
						throw new IllegalStateException();
					}
					bits.clear(this.last);
					this.last = -1;
				}
			};
		}
	}
}
