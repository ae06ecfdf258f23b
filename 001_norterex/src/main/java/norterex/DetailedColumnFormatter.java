/*
 * Formats a commit as one tab-separated line of abbreviated id, author name, author date and
 * shortened message, for the clipboard list action.
 */
package norterex;

import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class DetailedColumnFormatter extends TextListAction {

  final DateFormat dateFormat;

  DetailedColumnFormatter(BlameFrame controller, String str, List data, DateFormat formatter) {
    super(str, data);
    dateFormat = formatter;
  }

  @Override
  protected String formatItem(@NotNull Commit2 obj) {
    StringBuilder sb = new StringBuilder();

    sb.append(ObjectIds.abbreviate(obj.getId()));

    PersonIdent2 author = obj.getAuthor();

    sb.append("\t");

    if (author != null) {
      sb.append(StringUtils.nullToEmpty(Commit2.authorNameOf(obj)));
      sb.append("\t");
      sb.append(dateFormat.format(obj.getAuthorDate()));
    }
    else {
      // n/a
      sb.append("\t");
    }

    sb.append("\t");
    sb.append(StringUtils.trimToEmpty(CommitMessageUtils.shortenToMediumLimit(obj.getMessage())));

    return sb.toString();
  }
}
