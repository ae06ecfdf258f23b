/*
 * Gives the text passed to fetch as one command-line argument.
 */
package norterex;

interface FetchRefName {
  public String getName();
}
