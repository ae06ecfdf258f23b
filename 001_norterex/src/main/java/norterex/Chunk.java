/*
 * Mutable pair of inclusive index ranges with a text flag, describing one differing region. An
 * empty side has end = start - 1, which gives length 0.
 */
package norterex;

import java.util.Objects;

public class Chunk
{
  private final String text;
  private int start1;
  private int end1;
  private int start2;
  private int end2;

  public static Chunk copy( Chunk chunk )
  {
    return new Chunk( chunk.text, chunk.start1, chunk.end1, chunk.start2, chunk.end2 );
  }


  /**
   * Chunk does not override equals, so distinct instances are compared field by field here.
   */
  public static boolean sameAs( Chunk chunk1, Chunk chunk2 )
  {
    return Objects.equals( chunk1.text, chunk2.text )
      && chunk1.start1 == chunk2.start1
      && chunk1.end1 == chunk2.end1
      && chunk1.start2 == chunk2.start2
      && chunk1.end2 == chunk2.end2;
  }

  /**
   * Moves both ranges in place by the same offset, keeping their lengths; sliding uses -1 and +1.
   */
  public static void shift( Chunk chunk, int line )
  {
    chunk.start1 += line;
    chunk.end1 += line;
    chunk.start2 += line;
    chunk.end2 += line;
  }

  public Chunk( String flag, int start1, int end1, int start2, int end2 )
  {
    // At least one side must be non-empty; e.g. (3,2,5,7) has an empty first side and items 5 to 7
    // on the second.
    Assert.check( start1 <= end1 || start2 <= end2 );
    this.text = flag;
    this.start1 = start1;
    this.end1 = end1;
    this.start2 = start2;
    this.end2 = end2;
  }

  @Override
  public String toString()
  {
    return "[" + start1 + "-" + end1 + " : " + start2 + "-" + end2 + " - " + text + "]";
  }


  public String getText()
  {
    return text;
  }

  public int getStart1()
  {
    return start1;
  }

  public int getEnd1()
  {
    return end1;
  }

  public int getLength1()
  {
    return end1 - start1 + 1;
  }

  public int getStart2()
  {
    return start2;
  }

  public int getEnd2()
  {
    return end2;
  }

  public int getLength2()
  {
    return end2 - start2 + 1;
  }
}
