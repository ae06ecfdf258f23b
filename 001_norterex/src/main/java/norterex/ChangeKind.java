/*
 * Enumerates the kinds of change and of match, six constants in all.
 */
package norterex;

public enum ChangeKind
{
  ChangeModified,
  ChangeAdded,
  ChangeRemoved,
  MatchSimilarity,
  MatchInPlace,
  MatchCreation
}
