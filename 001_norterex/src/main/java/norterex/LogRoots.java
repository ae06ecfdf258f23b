/*
 * Immutable selection of log graph roots, made of a set of anchors and a display name built from
 * their titles. of and parse return the shared NONE instance whenever the set ends up empty, so an
 * empty selection is always that one object. serialize and parse form a round trip through a
 * tab-separated string of escaped anchor subtitles. parse resolves each subtitle against the
 * anchors currently available and drops unknown ones with a warning.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogRoots
{
    private static final Logger2 LOG = Log.getLogger ("sc.vcs.loggraph.root");


    /**
     * Named "<None>" with an empty anchor set; equals treats this instance as equal only to
     * itself.
     */
    public static final LogRoots NONE = new LogRoots ("<None>", Collections.emptySet ());


    private final String name;
    private final Set/*<Titled>*/ anchors;


    @NotNull
    public static LogRoots of (@NotNull final Set/*<Titled>*/ anchors)
    {
        // The sorted list is used only to build the display name; the stored set is the caller's
        // set, copied by the constructor.
        final List/*<Titled>*/ list = toSortedList (anchors);

        if (list.isEmpty ())
        {
            return LogRoots.NONE;
        }

        return new LogRoots (describeBranches (list), anchors);
    }


    @NotNull
    public static String serialize (@NotNull final LogRoots roots)
    {
        final List/*<Titled>*/ list = toSortedList (roots.getAnchors ());

        final StringBuilder results = new StringBuilder ();

        for (final Iterator/*<Titled>*/ iterator = list.iterator (); iterator.hasNext (); )
        {
            final Titled anchor = (Titled)iterator.next ();

            final String id = anchor.getSubtitle ();
            Assertions.assertTrue (!id.startsWith ("all://"));

            if (results.length () > 0)
            {
                // Entries are tab-separated; each id is escaped here, and parse unescapes each
                // token after splitting on tabs.
                results.append ('\t');
            }

            results.append (StringEscapes.escape (id, false));
        }

        return results.toString ();
    }


    @NotNull
    public static LogRoots parse (@Nullable final String s, @NotNull final Collection/*<Titled>*/ anchors)
    {
        // Null means nothing is stored; an empty string also ends as NONE, because it yields no
        // tokens.
        if (s == null)
        {
            return LogRoots.NONE;
        }

        final Set/*<Titled>*/ set = new HashSet ();
        final StringTokenizer it = new StringTokenizer (s, "\t", false);

        while (it.hasMoreTokens ())
        {
            final String id = StringEscapes.unescape (it.nextToken ());
            boolean found = false;

            // Linear search for each token; the first anchor with an equal subtitle wins, and
            // duplicate tokens collapse into one set entry.
            for (final Iterator/*<Titled>*/ it2 = anchors.iterator (); it2.hasNext (); )
            {
                final Titled anchor = (Titled)it2.next ();

                if (Objects.equals (id, anchor.getSubtitle ()))
                {
                    set.add (anchor);
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                LOG.warn ("Root '" + id + "' could not be processed; available anchors are: " + anchors);
            }
        }

        // If no token matched, the set is empty and of returns NONE.
        return of (set);
    }


    private LogRoots (final String name, @NotNull final Set/*<Titled>*/ anchors)
    {
        this.name = name;
        // Copied, so later changes to the caller's set do not alter this instance.
        this.anchors = new HashSet (anchors);
    }


    @Override
    public int hashCode ()
    {
        int result = 0;

        if (this.name != null)
        {
            result ^= this.name.hashCode ();
        }

        result ^= this.anchors.hashCode ();

        return result;
    }


    @Override
    public boolean equals (final Object object)
    {
        if (object == null || object.getClass () != this.getClass ())
        {
            return false;
        }

        // NONE equals only itself, even if another instance were to carry the same name and
        // anchors.
        if (this == LogRoots.NONE)
        {
            return object == LogRoots.NONE;
        }

        final LogRoots anchors = (LogRoots)object;

        return Objects.equals (this.anchors, anchors.anchors) && Objects.equals (this.name, anchors.name);
    }


    @Override
    public String toString ()
    {
        return this.anchors.toString ();
    }


    @NotNull
    public Set/*<Titled>*/ getAnchors ()
    {
        return Collections.unmodifiableSet (this.anchors);
    }


    @NotNull
    private static String describeBranches (@NotNull final List/*<Titled>*/ anchors)
    {
        final List/*<String>*/ list = new ArrayList (anchors.size ());

        for (final Iterator/*<Titled>*/ iterator = anchors.iterator (); iterator.hasNext (); )
        {
            final Titled anchor = (Titled)iterator.next ();
            list.add (anchor.getTitle ());
        }

        Collections.sort (list, Comparators.NATURAL_ORDER);

        final StringBuilder builder = new StringBuilder ();

        // More than three titles are abbreviated; for example, five titles A to E give "A, ..., E
        // (5 branches)". Three or fewer are joined as an English list.
        if (list.size () > 3)
        {
            builder.append ((String)CollectionUtils.getFirst (list));
            builder.append (", ..., ");
            builder.append ((String)CollectionUtils.getLast (list));
            builder.append (" (");
            builder.append (list.size ());
            builder.append (" branches)");
        }
        else
        {
            StringUtils.joinAsEnglishList (list, builder);
        }

        return builder.toString ();
    }


    private static List/*<Titled>*/ toSortedList (final Set/*<Titled>*/ anchors)
    {
        final List/*<Titled>*/ list = new ArrayList (anchors);
        Collections.sort (
            list,
            Comparators.of (
                new Function/*<Titled, String>*/ ()
                {
                    public Object apply (final Object o)
                    {
                        return ((Titled)o).getTitle ();
                    }
                }));

        return list;
    }
}
