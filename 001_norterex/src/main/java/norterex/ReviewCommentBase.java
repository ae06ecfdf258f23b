/*
 * Shared base for review notes that reads and writes the created and updated identities and the
 * commit date as string attributes. The constructor parses them from a NoteMessage, and toMap
 * emits them under the same names for subclasses to extend. An identity is four tab-separated
 * fields, and a date uses a pattern that stops at whole seconds.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewCommentBase
{
  protected static final Logger2 log = Log.getLogger("norterex.review.comment");

  /**
   * The same format is used to parse and to format, so commit-date survives a round trip; the
   * pattern has no millisecond field, so sub-second parts are lost on save.
   */
  private static final DateFormat dateFormat = DateUtils.wrapDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

  private PersonIdent2 created;
  private PersonIdent2 updated;
  private Date commitDate;

  protected ReviewCommentBase(@Nullable final NoteMessage summary)
  {
    if (summary != null)
      load(summary);
  }

  @NotNull
  public final PersonIdent2 getCreated()
  {
    return created;
  }

  public final void setCreated(@NotNull PersonIdent2 created)
  {
    this.created = created;
  }

  @Nullable
  public final PersonIdent2 getUpdated()
  {
    return updated;
  }

  public final void setUpdated(@Nullable PersonIdent2 updated)
  {
    this.updated = updated;
  }

  protected void setCommitDate(@Nullable Date commitDate)
  {
    this.commitDate = commitDate;
  }

  @NotNull
  protected Map/*String,String*/ toMap()
  {
    final Map/*String,String*/map = new HashMap();

    // created is put even when it is null, since formatIdentity returns null in that case.
    map.put("created", formatIdentity(this.created));
    if (this.updated != null)
    {
      map.put("updated", formatIdentity(this.updated));
    }
    if (this.commitDate != null)
    {
      map.put("commit-date", dateFormat.format(this.commitDate));
    }
    return map;
  }

  protected final boolean hasCreated()
  {
    return this.created != null;
  }

  private void load(@NotNull NoteMessage summary)
  {
    // Each attribute has its own try, so one bad value only leaves that field null and logs a
    // warning; a null created then makes hasCreated false.
    try
    {
      this.created = parseIdentity(summary.getAttribute("created"));
    }
    catch (IOException ignored)
    {
      log.warn(ignored.getMessage());
    }
    try
    {
      this.updated = parseIdentity(summary.getAttribute("updated"));
    }
    catch (IOException ignored)
    {
      log.warn(ignored.getMessage());
    }
    try
    {
      final String date = summary.getAttribute("commit-date");
      this.commitDate = (date != null)? dateFormat.parse(date) : null;
    }
    catch (ParseException ignored)
    {
      log.warn(ignored.getMessage());
    }
  }

  @Nullable
  private static PersonIdent2 parseIdentity(@Nullable String text) throws IOException
  {
    if (text == null)
    {
      return null;
    }

    // The fields are name, email, epoch milliseconds and offset: "n\te\t1000\t60" gives Date(1000)
    // and offset 60, while three or five fields throw.
    final List array = StringUtils.split(text, "\t", false);
    if (array.size() != 4)
    {
      throw new IOException("Unparsable identity '"+text+"'.");
    }

    try
    {
      return PersonIdent2.create((String)array.getFirst(), (String)array.get(1),
                                 new Date(Long.parseLong((String)array.get(2))), Integer.parseInt((String)array.get(3)));
    }
    catch (NumberFormatException e)
    {
      throw new IOException("Unparsable identity '"+text+"'.");
    }
  }

  @Nullable
  private static String formatIdentity(@Nullable PersonIdent2 identity)
  {
    if (identity == null)
    {
      return null;
    }

    final String name = Assertions.requireNotNull(identity.getName());
    final String email = Assertions.requireNotNull(identity.getEmail());

    // Tab is the field separator, so a tab inside the name or email would break the four-field
    // split in parseIdentity.
    Assertions.assertTrue(!name.contains("\t"));
    Assertions.assertTrue(!email.contains("\t"));

    final StringBuilder builder = new StringBuilder();
    builder.append(name);
    builder.append("\t");
    builder.append(email);
    builder.append("\t");
    builder.append(identity.getWhen().getTime());
    builder.append("\t");
    builder.append(identity.getTimeZoneOffset());
    return builder.toString();
  }
}
