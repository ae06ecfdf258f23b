/*
 * Array of x values indexed by diagonal, valid for base - maxCost through base + maxCost, with
 * range checks only when checks are enabled. offset and base map a possibly negative diagonal to a
 * slot; e.g. maxCost 4 and base 2 put diagonal -2 in slot 4 - 2 - 2 = 0.
 */
package norterex;

class DiagonalHistory
{
  private final int[] values;
  private final int offset;
  private int base;

  public DiagonalHistory( int maxCost )
  {
    this.offset = maxCost;
    this.values = new int[ 2 * maxCost + 1 ];
  }

  public void set( int diagonal, int value )
  {
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( -offset + base <= diagonal && diagonal <= offset + base );
    }

    values[ offset - base + diagonal ] = value;
  }

  public int get( int diagonal )
  {
    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( -offset + base <= diagonal && diagonal <= offset + base );
    }

    int value = values[ offset - base + diagonal ];

    if ( DiffSplitter.checksEnabled )
    {
      Assert.check( value != Integer.MAX_VALUE );
    }
    return value;
  }

  /**
   * The array is never cleared, so a new base only reinterprets the existing slots.
   */
  public void setBase( int base )
  {
    this.base = base;
  }
}
