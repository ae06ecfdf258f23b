package norterex;

/**
 * Two sequences compared item by item; equalAt tells whether position one of the first matches
 * position two of the second.
 */
public interface Sequence
{
  int getLength1();

  int getLength2();

  boolean equalAt( int one, int two );
}
