package norterex;

/**
 * A ref as it appears on the fetch command line.
 */
interface RefName2 {
  public String getName();
}
