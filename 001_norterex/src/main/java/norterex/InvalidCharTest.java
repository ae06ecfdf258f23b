/*
 * Per-character predicate that replaceInvalid uses to pick characters for replacement.
 */
package norterex;

public interface InvalidCharTest
{
  boolean isInvalid(char ch);
}
