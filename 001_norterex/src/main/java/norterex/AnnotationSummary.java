/*
 * Builds the data a blame view needs from a list of GraphRows: the distinct revisions sorted by
 * date, sorted sets of author and date labels, lookups from a revision's getHash string or Date to
 * its label, and each row's position. The constructor does all the work in two passes over the
 * rows. The first pass only measures the widest age label, so the second can pass that width to
 * every date tag. The two system properties, read once at class load, switch between abbreviated
 * and full author and date labels, and the getters hand out read-only views.
 */
package norterex;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AnnotationSummary {
  /**
   * Read once when the class loads and true by default; when false, abbreviateAuthor returns its
   * input unchanged.
   */
  private static final boolean shortAuthors = SystemProperties.getBoolean("blame.shortAuthors", true);
  /**
   * When false, formatAge formats absolute dates with the caller's DateFormat instead of relative
   * ages.
   */
  private static final boolean shortDates = SystemProperties.getBoolean("blame.shortDates", true);
  /**
   * The caller's list, kept as given; getLines only wraps it read-only.
   */
  private final List lines;
  private final List revisions;
  /**
   * TreeSets, so labels come back sorted and each appears once even when several revisions share
   * it.
   */
  private final SortedSet authors;
  private final SortedSet dates;
  /**
   * Maps a row to its position among the rows that have a revision; rows without one get no entry
   * and do not advance the count.
   */
  private final Map lineIndexes;
  private final Map shortAuthorsByName;
  private final Map shortDatesByDate;

  public AnnotationSummary(@NotNull List lines, @NotNull DateFormat dateYearFormat) {
    this.revisions = new ArrayList();
    this.authors = new TreeSet();
    this.dates = new TreeSet();
    this.lineIndexes = new HashMap();
    this.shortAuthorsByName = new HashMap();
    this.shortDatesByDate = new HashMap();
    this.lines = lines;
    int lineIndex = 0;
    Set revisionSet = new HashSet();
    long now = System.currentTimeMillis();
    int dateWidth = 0;

    Iterator iterator;
    // First pass: finds the longest age label among all dated revisions before any tag is built.
    for(iterator = lines.iterator(); iterator.hasNext(); ) {
      GraphRow line = (GraphRow)iterator.next();
      Commit revision = line.getRevision();
      if (revision != null) {
        Date date = revision.getDate();
        if (date != null) {
          dateWidth = Math.max(dateWidth, formatAge(date, dateYearFormat, now).length());
        }
      }
    }

    iterator = lines.iterator();

    while(iterator.hasNext()) {
      GraphRow line = (GraphRow)iterator.next();
      Commit revision = line.getRevision();
      if (revision != null) {
        revisionSet.add(revision);
        // The getHash string is the key in shortAuthorsByName, and its abbreviation goes into the
        // author set; two keys that abbreviate alike give one set entry.
        String author = revision.getHash();
        if (author != null) {
          String shortAuthor = abbreviateAuthor(author);
          this.authors.add(shortAuthor);
          this.shortAuthorsByName.put(author, shortAuthor);
        }

        Date date = revision.getDate();
        if (date != null) {
          // Built from the same formatAge output that was measured in the first pass and handed to
          // padEndAt with that width, so the tags can share one column width.
          String dateTag = StringUtils.padEndAt(formatAge(date, dateYearFormat, now), dateWidth, 0, ' ');
          this.dates.add(dateTag);
          this.shortDatesByDate.put(date, dateTag);
          dateWidth = Math.max(dateWidth, dateTag.length());
        }

        // lineIndex counts only rows with a revision, so for rows A, (none), B the row B gets
        // index 1.
        this.lineIndexes.put(line, lineIndex);
        ++lineIndex;
      }
    }

    // The HashSet drops duplicates of a revision shared by many rows before sorting.
    this.revisions.addAll(revisionSet);
    this.revisions.sort((Comparator<Commit>) (a, b) -> {
      Date dateA = a.getDate();
      Date dateB = b.getDate();
      // When both dates exist they decide the order; otherwise the negated compareNullity result
      // places the undated revision.
      return dateA != null && dateB != null ? Comparators.compareNullable(dateA, dateB) : -Comparators.compareNullity(dateA, dateB);
    });
  }

  public List getLines() {
    return Collections.unmodifiableList(this.lines);
  }

  public List getRevisions() {
    return Collections.unmodifiableList(this.revisions);
  }

  public Collection getAuthors() {
    return Collections.unmodifiableCollection(this.authors);
  }

  @Nullable
  public String getShortAuthor(@Nullable String author) {
    return (String)this.shortAuthorsByName.get(author);
  }

  public boolean hasAuthors() {
    return !this.authors.isEmpty();
  }

  public Collection getDates() {
    return Collections.unmodifiableCollection(this.dates);
  }

  @Nullable
  public String getShortDate(@Nullable Date date) {
    return (String)this.shortDatesByDate.get(date);
  }

  public boolean hasDates() {
    return !this.dates.isEmpty();
  }

  /**
   * Returns 0 both for the first indexed row and for null or unknown rows, so this value alone
   * cannot tell them apart.
   */
  public int getLineIndex(@Nullable GraphRow line) {
    Integer index = (Integer) this.lineIndexes.get(line);
    return index == null ? 0 : index;
  }

  @NotNull
  private static String abbreviateAuthor(@NotNull String author) {
    if (!shortAuthors) {
      return author;
    } else {
      List parts = StringUtils.split(author, " ", false);
      if (parts.size() == 1) {
        String first = (String)parts.getFirst();
        return first;
      } else {
        StringBuilder abbreviation = new StringBuilder();
        Iterator iterator = parts.iterator();

        while(iterator.hasNext()) {
          String part = (String)iterator.next();
          if (!part.isEmpty() && Character.isLetterOrDigit(part.charAt(0))) {
            abbreviation.append(Character.toUpperCase(part.charAt(0)));
          }
        }

        String result = abbreviation.toString();
        return result;
      }
    }
  }

  /**
   * Relative mode keeps only the largest non-zero unit and truncates: 90 minutes gives 5,400,000
   * ms, then 5400 s, 90 min and 1 h with 0 days, so "1h". 400 days gives "1Y" and 364 days gives
   * "364d".
   */
  private static String formatAge(Date date, DateFormat dateYearFormat, long now) {
    if (!shortDates) {
      return dateYearFormat.format(date);
    } else {
      // Holds milliseconds until the division below; a date later than now gives a negative
      // difference, which is flipped and marked with a leading minus.
      long secondsDiff = now - date.getTime();

      String sign = "";
      if (secondsDiff < 0L) {
        sign = "-";
        secondsDiff *= -1L;
      }

      secondsDiff /= 1000L;
      long minutesDiff = secondsDiff / 60L;
      if (minutesDiff == 0L) {
        return sign + secondsDiff + "s";
      } else {
        long hoursDiff = minutesDiff / 60L;
        if (hoursDiff == 0L) {
          return sign + minutesDiff + "m";
        } else {
          long daysDiff = hoursDiff / 24L;
          if (daysDiff == 0L) {
            return sign + hoursDiff + "h";
          } else {
            // Years are counted as 365-day blocks, with no unit between days and years.
            long yearsDiff = daysDiff / 365L;
            return yearsDiff == 0L ? sign + daysDiff + "d" : sign + yearsDiff + "Y";
          }
        }
      }
    }
  }
}
