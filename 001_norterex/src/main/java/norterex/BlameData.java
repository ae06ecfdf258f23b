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
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents retrieved blame information: the involved commits together with
 * shortened author names and dates.
 */
public final class BlameData
{
	/**
	 * Builds blame data for the given items and attaches it to each one as listener. A first pass
	 * finds the widest age text so the second pass can pad every date to one width.
	 */
	public static BlameData create(@NotNull Collection element, @NotNull RepositoryRef source, @NotNull DateFormat format)
	{
		Set commits = new HashSet();
		// One timestamp is shared by both passes, so the measured widths match the padded texts.
		long current = System.currentTimeMillis();
		int matchLength = 0;
		for( Iterator iterator = element.iterator(); iterator.hasNext(); )
		{
			TreeItemState content = (TreeItemState)iterator.next();
			BlameEntry control = content.getRepository();
			if( control == null )
			{
				continue;
			}
			
			RepositoryRef repo = control.getCommit();
			if( repo == null )
			{
				continue;
			}
			
			Date eventTime = repo.getOwner().getAuthorDate();
			if( eventTime == null )
			{
				continue;
			}
			
			// Widths are measured here from the repository owner's author date. The padding below
			// uses each commit's own author date.
			matchLength = Math.max(matchLength, formatAge(eventTime, format, current).length());
		}
		
		/* attach result to all items */
		BlameData result = new BlameData(source);
		// Items are attached before any entries are filled, so they all share this one result even
		// if it holds no commits.
		element.forEach((Consumer<TreeItemState>) it -> it.setListener(result));
		
		/* fill collections, and track longest date text */
		for( Iterator iterator = element.iterator(); iterator.hasNext(); )
		{
			TreeItemState content = (TreeItemState)iterator.next();
			Commit2 commit = content.getRevision();
			if( commit == null )
			{
				continue;
			}
			
			// Commits go into a set, so a commit shared by several items appears only once in the
			// entries.
			commits.add(commit);
			
			String authorName = commit.getAuthorName();
			if( authorName != null )
			{
				String shortAuthorName = shortenAuthor(authorName);
				result.authors.add(shortAuthorName);
				result.shortAuthorByRaw.put(authorName, shortAuthorName);
			}
			
			Date authorTime = commit.getAuthorDate();
			if( authorTime != null )
			{
				// Pads the age to the widest text seen so far, for example "5m" to "5m  " when the
				// widest is four characters. The width may still grow inside this loop, so earlier
				// texts can stay shorter.
				String shortText = StringUtils.padEndAt(formatAge(authorTime, format, current), matchLength, 0, ' ');
				result.dates.add(shortText);
				result.shortDateByDate.put(authorTime, shortText);
				matchLength = Math.max(matchLength, shortText.length());
			}
		}
		
		/* fill result */
		result.entries.addAll(commits);
		// Sorts by author date, compared with Comparators.compareNullable. When either date is
		// null, the order comes from the negated compareNullity result.
		result.entries.sort((Comparator<Commit2>) (a, b) ->
		{
			Date leftDate = a.getAuthorDate();
			Date rightDate = b.getAuthorDate();
			return leftDate != null && rightDate != null ?
					Comparators.compareNullable(leftDate, rightDate) :
					-Comparators.compareNullity(leftDate, rightDate);
		});
		return result;
	}
	
	/**
	 * Creates an empty BlameData object.
	 * @return Created empty BlameData object
	 */
	public static BlameData empty()
	{
		// Has no source, but still takes a fresh version number.
		return new BlameData(null);
	}
	
	/**
	 * Both switches are read once when the class loads and default to true.
	 */
	private static final boolean shortAuthors = SystemProperties.getBoolean("blame.shortAuthors", true);
	private static final boolean shortDates = SystemProperties.getBoolean("blame.shortDates", true);
	/**
	 * Shared counter for versions, with no synchronization.
	 */
	private static long idCounter = 0L;
	
	@Nullable
	private final RepositoryRef source;
	private final List entries = new ArrayList();
	private final SortedSet authors = new TreeSet();
	private final SortedSet dates = new TreeSet();
	private final Map shortAuthorByRaw = new HashMap();
	private final Map shortDateByDate = new HashMap();
	private long version;
	
	/**
	 * Creates a new BlameData object.
	 * 
	 * @param source Source of the blame information, may be null
	 */
	private BlameData(@Nullable RepositoryRef source)
	{
		this.source = source;
		// Each instance gets the next counter value, so a newer instance has a higher version.
		this.version = BlameData.idCounter += 1L;
	}
	
	public List getEntries()
	{
		return Collections.unmodifiableList(entries);
	}
	
	public Collection getAuthors()
	{
		return Collections.unmodifiableCollection(authors);
	}
	
	/**
	 * Liefert für einen gegebenen Autorennamen die gekürzte Version.
	 * 
	 * @param name Vollständiger Name
	 * @return Gekürzter Name
	 */
	@Nullable
	public String getShortAuthor(@Nullable String name)
	{
		// Returns null for names that were never collected.
		return (String)shortAuthorByRaw.get(name);
	}
	
	public boolean hasAuthors()
	{
		return !authors.isEmpty();
	}
	
	public Collection getDates()
	{
		return Collections.unmodifiableCollection(dates);
	}
	
	@Nullable
	public String getShortDate(@Nullable Date date)
	{
		return (String)shortDateByDate.get(date);
	}
	
	public boolean hasDates()
	{
		return !dates.isEmpty();
	}
	
	@Nullable
	public RepositoryRef getSource()
	{
		return source;
	}
	
	public long getVersion()
	{
		return version;
	}
	
	/**
	 * Erhöht die Version.
	 */
	void bump()
	{
		// Moves this instance to the newest counter value, above every version handed out before.
		version = idCounter += 1L;
	}
	
	/**
	 * Liefert die gekürzte Version eines Namens.
	 * 
	 * @param originalName Vollständiger Name
	 * @return Gekürzter Name
	 */
	@NotNull
	private static String shortenAuthor(@NotNull String originalName)
	{
		if( !shortAuthors )
		{
			return originalName;
		}
		else
		{
			// Splits on spaces and dots. A single token is returned whole; otherwise the result is
			// the upper-cased first letters or digits, so "john.q doe" becomes "JQD".
			List tokens = StringUtils.split(originalName, " .", false); //$NON-NLS-0$
			if( tokens.size() == 1 )
			{
				return (String)tokens.get(0);
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				for( String each : (List<String>)tokens )
				{
					// Tokens that start with punctuation add nothing, so the result can be empty.
					if( !each.isEmpty() && Character.isLetterOrDigit(each.charAt(0)) )
					{
						sb.append(Character.toUpperCase(each.charAt(0)));
					}
				}
				return sb.toString();
			}
		}
	}
	
	/**
	 * Berechnet das Alter eines gegebenen Datums relativ zur aktuellen Zeit.
	 * Wenn das Datum in der Zukunft liegt, wird es mit einem "-" zurückgegeben.
	 * 
	 * @param date Vergleichedes Datum
	 * @param formatter Format für die Datumsausgabe
	 * @param current Gegenwartszeit
	 * @return Auszugebender Text.
	 */
	private static String formatAge(Date date, DateFormat formatter, long current)
	{
		if( !shortDates )
		{
			return formatter.format(date);
		}
		else
		{
			// Future dates get a "-" prefix and are then measured by their absolute distance.
			long diff = current - date.getTime();
			String prefix = ""; //$NON-NLS-0$
			
			if( diff < 0L )
			{
				prefix = "-"; //$NON-NLS-0$
				diff *= -1L;
			}
			
			// Each unit is truncated, and the first zero result picks the unit below it. For
			// example, 90000 ms gives 90 s and 1 min, so the text is "1m".
			long seconds = diff / 1000L;
			
			long minutes = seconds / 60L;
			if( minutes == 0L )
			{
				return prefix + seconds + "s"; //$NON-NLS-0$
			}
			
			long hours = minutes / 60L;
			if( hours == 0L )
			{
				return prefix + minutes + "m"; //$NON-NLS-0$
			}
			
			long days = hours / 24L;
			if( days == 0L )
			{
				return prefix + hours + "h"; //$NON-NLS-0$
			}
			
			// A year counts as 365 days, so 400 days gives "1Y".
			long years = days / 365L;
			if( years == 0L )
			{
				return prefix + days + "d"; //$NON-NLS-0$
			}
			
			return prefix + years + "Y"; //$NON-NLS-0$
		}
	}
}
