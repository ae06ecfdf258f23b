package norterex;

/**
 * One line in LaneBlockSplitter's lane walk: whether the line has lane segments, and the highest lane number
 * seen before it.
 */
final class SequenceEntry {
    final boolean nonEmpty;
    final int lane;

    SequenceEntry(boolean nonEmpty, int lane) {
        this.nonEmpty = nonEmpty;
        this.lane = lane;
    }
}
