package norterex;

/**
 * Two sequences whose elements can be read, for hashing them into line ids.
 */
public interface Sequences extends Sequence
{
  Object getLeft( int index );

  Object getRight( int index );
}
