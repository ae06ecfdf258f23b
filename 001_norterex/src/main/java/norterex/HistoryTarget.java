/*
 * Immutable value naming what a history view points at: a bare commit, a ref with its commit, a
 * note, or a global prefix. The private constructor is reached only through the four factories.
 * Each factory fills one combination of fields and leaves the rest null, so callers tell the kinds
 * apart by which getters return non-null. equals and hashCode compare all four fields, which lets
 * instances serve as map or set keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HistoryTarget
{

    private final Sha1Digest commit;
    private final CommitRef3 ref;
    private final NoteKey note;
    private final String globalPrefix;


    @NotNull
    public static HistoryTarget ofCommit (@NotNull final Sha1Digest commit)
    {
        return new HistoryTarget (commit, null, null, null);
    }


    @NotNull
    public static HistoryTarget ofRef (@NotNull final CommitRef3 ref, @NotNull final Sha1Digest commit)
    {
        // This is the only kind with two fields set; the commit is taken as given and is not
        // checked against the ref.
        return new HistoryTarget (commit, ref, null, null);
    }


    @NotNull
    public static HistoryTarget ofNote (@NotNull final NoteKey note)
    {
        return new HistoryTarget (null, null, note, null);
    }


    @NotNull
    public static HistoryTarget ofGlobalPrefix (@NotNull final String globalPrefix)
    {
        return new HistoryTarget (null, null, null, globalPrefix);
    }


    private HistoryTarget (
        @Nullable final Sha1Digest commit,
        @Nullable final CommitRef3 ref, @Nullable final NoteKey note, @Nullable final String globalPrefix)
    {
        this.commit = commit;
        this.ref = ref;
        this.note = note;
        this.globalPrefix = globalPrefix;
    }


    @Override
    public int hashCode ()
    {
        // XOR of the field hashes, with 0 for each null field, so it stays consistent with the
        // field-by-field equals below.
        return (this.commit != null ? this.commit.hashCode () : 0)
            ^ (this.ref != null ? this.ref.hashCode () : 0)
            ^ (this.note != null ? this.note.hashCode () : 0)
            ^ (this.globalPrefix != null ? this.globalPrefix.hashCode () : 0);
    }


    @Override
    public boolean equals (final Object object)
    {
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // HistoryTarget.
        if (object == null || object.getClass () != this.getClass ())
        {
            return false;
        }

        final HistoryTarget other = (HistoryTarget)object;

        return Objects.equals (this.commit, other.commit)
            && Objects.equals (this.ref, other.ref)
            && Objects.equals (this.note, other.note)
            && Objects.equals (this.globalPrefix, other.globalPrefix);
    }


    @Override
    public String toString ()
    {
        final StringBuilder sb = new StringBuilder ();

        if (this.commit != null)
        {
            sb.append ("commit=");
            sb.append (this.commit);
        }

        if (this.ref != null)
        {
            // A comma is added only between parts that are present; for example, ofRef gives
            // "[commit=<digest>,ref=<full ref name>]" and ofNote gives "[noteId=<note>]".
            if (sb.length () > 0)
            {
                sb.append (",");
            }

            sb.append ("ref=");
            // Prints the ref's full name rather than the ref's own toString.
            sb.append (this.ref.getFullName ());
        }

        if (this.note != null)
        {
            if (sb.length () > 0)
            {
                sb.append (",");
            }

            sb.append ("noteId=");
            sb.append (this.note);
        }

        if (this.globalPrefix != null)
        {
            if (sb.length () > 0)
            {
                sb.append (",");
            }

            sb.append ("globalPrefix=");
            sb.append (this.globalPrefix);
        }

        return "[" + sb.toString () + "]";
    }


    @Nullable
    public Sha1Digest getCommit ()
    {
        return this.commit;
    }


    @Nullable
    public CommitRef3 getRef ()
    {
        return this.ref;
    }


    @Nullable
    public NoteKey getNote ()
    {
        return this.note;
    }


    @Nullable
    public String getGlobalPrefix ()
    {
        return this.globalPrefix;
    }

}
