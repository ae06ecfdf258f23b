/*
 * Walks LineRange pairs in order, exposing the current pair's left bounds as start/end and its
 * right bounds as nextStart/nextEnd. Integer.MAX_VALUE in every bound marks exhaustion. consume
 * trims or drops the current pair as RangeDiff advances through right-side positions. positionOf
 * and spanOf map a right-side position to the left side using the current pair and the previous
 * one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

final class RangeCursor {
	private final List items;
	private int start = -1;
	private int end = -1;
	private int nextStart = -1;
	private int nextEnd = -1;
	private int prevEnd;
	private int prevStart;

	public RangeCursor(List ranges) {
		// Copied because advance removes items from the front.
		this.items = new ArrayList(ranges);
		this.advance();
	}

	public boolean hasMore() {
		return this.nextStart < Integer.MAX_VALUE;
	}

	public int getStart() {
		return this.start;
	}

	public int nextStart() {
		return this.nextStart;
	}

	public int nextEnd() {
		return this.nextEnd;
	}

	/**
	 * Consumes right-side positions up to end and returns the matching left end. With left 10..14
	 * and right 20..24, consume(22) gives 5 - 2 = 3 left lines, returns 12, and leaves 13 and 23
	 * as the new starts. Consuming through 24 returns 14 and loads the next pair; a left part
	 * shorter than that gives start - 1.
	 */
	public int consume(int end) {
		Assertions.assertTrue(end <= this.nextEnd);
		Assertions.assertTrue(end - this.nextStart + 1 >= 0);
		int consumed = this.end - this.start + 1 - (this.nextEnd - end);
		int endOffset = Math.max(this.start + consumed - 1, this.start - 1);
		if (this.nextEnd >= end + 1) {
			this.start = endOffset + 1;
			this.nextStart = end + 1;
		}
		else {
			this.advance();
		}

		return endOffset;
	}

	/**
	 * Counts back from start by the distance to nextStart, clamped to prevEnd + 1; for example,
	 * start 10, nextStart 20 and pos 18 give 8. Once exhausted, it counts forward from the
	 * previous pair's ends instead.
	 */
	public int positionOf(int pos) {
		Assertions.assertTrue(pos <= this.nextStart);
		Assertions.assertTrue(pos > this.prevStart);

		if (this.start != Integer.MAX_VALUE && this.nextStart != Integer.MAX_VALUE) {
			int delta = this.nextStart - pos;
			int nextPos = this.start - delta;
			return Math.max(this.prevEnd + 1, nextPos);
		}
		return this.prevEnd + (pos - this.prevStart);
	}

	/**
	 * Returns the end of the mapped span, capped at start - 1 so it stops before the current
	 * pair's left range; an exhausted cursor leaves the end uncapped.
	 */
	public int spanOf(int pos, int length) {
		Assertions.assertTrue(pos + length - 1 < this.nextStart);
		int startPosition = this.positionOf(pos);
		int endPosition = startPosition + length - 1;
		if (this.start == Integer.MAX_VALUE) {
			Assertions.assertTrue(this.nextStart == Integer.MAX_VALUE);
			return endPosition;
		}
		else {
			return Math.min(endPosition, this.start - 1);
		}
	}

	/**
	 * Saves the finished pair's left and right ends as prevEnd and prevStart before loading the
	 * next pair; on the first call both become -1.
	 */
	private void advance() {
		this.prevEnd = this.end;
		this.prevStart = this.nextEnd;
		if (this.items.isEmpty()) {
			this.nextEnd = Integer.MAX_VALUE;
			this.nextStart = Integer.MAX_VALUE;
			this.end = Integer.MAX_VALUE;
			this.start = Integer.MAX_VALUE;
		}
		else {
			LineRange range = (LineRange) this.items.removeFirst();
			this.start = range.getLeftStart();
			this.end = range.getLeftEnd();
			this.nextStart = range.getRightStart();
			this.nextEnd = range.getRightEnd();
		}
	}
}
