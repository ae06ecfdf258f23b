/*
 * Picks the highest version among candidate names made only of digits, dots and hyphens.
 * parseVersion splits each name on dots, turning numeric pieces into Integers and keeping other
 * pieces, separators included per its doc, as Strings; findHighestVersion filters by length and
 * folds the survivors pairwise through maxVersion.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionUtil {

  @Nullable
  public static List findHighestVersion(Collection versions, int minSize) {
    List currentHighest = null;
    for (String next : (Collection<String>)versions) {
      List nextVersion = parseVersion(next);
      if (nextVersion != null && nextVersion.size() <= minSize * 2 - 1) {
        if (currentHighest == null) {
          currentHighest = nextVersion;
        } else {
          currentHighest = maxVersion(currentHighest, nextVersion);
        }
      }
    }
    // No usable candidate, or an empty parsed winner, gives null.
    if (currentHighest == null || currentHighest.size() <= 0) {
      return null;
    }
    return currentHighest;
  }


  public static String concatenate(List parts) {
    StringBuilder result = new StringBuilder();
    for (Object nextPart : parts) {
      result.append(nextPart.toString());
    }
    return result.toString();
  }

  /**
   * Splits the argument into version parts as list.
   *
   * @return Array with the following structure: {@code [part0, '.', part1, '.', ...]}.
   */
  @Nullable
  private static List parseVersion(String version) {
    StringBuilder digitsOnly = new StringBuilder();
    for (int ii = 0; ii < version.length(); ++ii) {
      char ch = version.charAt(ii);
      if (".-".indexOf(ch) >= 0) {
        digitsOnly.append(ch);
      } else if (Character.isDigit(ch)) {
        digitsOnly.append(ch);
      } else {
        return null;
      }
    }

    List<String> parts = StringUtils.split(digitsOnly.toString(), ".", true);
    List<Object> result = new ArrayList<>();
    for (String nextPart : parts) {
      try {
        // A piece that fails Integer.parseInt, such as 2-1 or a separator, stays a String.
        result.add(Integer.parseInt(nextPart));
      } catch (NumberFormatException ex) {
        result.add(nextPart);
      }
    }
    return result;
  }

  /**
   * Finds and returns the maximum of two version tag names.
   *
   * @param aa Array of version parts from {@link #parseVersion(String)}.
   * @param bb Array of version parts from {@link #parseVersion(String)}.
   * @return maximum
   */
  @NotNull
  private static List maxVersion(List aa, List bb) {
    // Two Integers compare numerically, an Integer beats any String, and two Strings count as
    // equal; for 1.2 against 1.10 the third elements 2 and 10 decide, giving 1.10.
    for (int ii = 0; ii < aa.size(); ++ii) {
      Object nextA = aa.get(ii);
      Object nextB;
      // If bb runs out first, aa wins as the longer list.
      if (ii >= bb.size()) {
        return aa;
      } else {
        nextB = bb.get(ii);
      }
      if (nextA instanceof Integer) {
        if (!(nextB instanceof Integer)) {
          return aa;
        }
        int comp = Comparators.compareInts(((Integer)nextA).intValue(), ((Integer)nextB).intValue());
        if (comp < 0) {
          return bb;
        } else if (comp > 0) {
          return aa;
        }
      } else {
        if (nextB instanceof Integer) {
          return bb;
        } else {
          continue;
        }
      }
    }
    // If aa runs out with no difference, bb is returned, so equal versions yield bb and a longer
    // bb wins.
    return bb;
  }
}
