package norterex;

/**
 * Orders pairs by the integer position stored as their first element.
 */
class PositionComparator extends LongKeyComparator<Pair> {

  PositionComparator(MessageDialog dialog) {
    super();
  }

  @Override
  protected long keyOf(Pair key) {
    // The position is stored as an Integer and widened to a long key.
    return ((Integer) key.first).intValue();
  }
}
