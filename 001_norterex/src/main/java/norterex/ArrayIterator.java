/*
 * Walks an object array from the first element to the last and does not support removal; a null
 * array behaves like an empty one.
 */
package norterex;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator
{
	private final Object[] array;
	private int index;

	public ArrayIterator(Object[] array)
	{
		this.array = array;
	}

	public boolean hasNext()
	{
		return array != null && index < array.length;
	}

	public Object next()
	{
		if (!hasNext()) throw new NoSuchElementException();
		Object obj = array[index];
		++index;
		return obj;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
