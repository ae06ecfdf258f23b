/*
 * Finds "${name}" placeholders in strings: it lists their names, replaces them with values from a
 * resolver function, and splits a command line into arguments. listVariables and substitute scan
 * with the same rules, and both throw ParseException on an unterminated, empty or nested variable.
 * splitArguments tracks quote state character by character and hands each finished token to
 * flushToken. flushToken first tries resolveWholeVariable, which can expand a token made of one
 * variable into a single value or a whole list, and otherwise falls back to substitute.
 */
package norterex;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Templates might contain variables, which are defined by this structure "${variable}".
 */
public final class VariableTemplate {

  private static final String START = "${";
  private static final String END = "}";

  public static String wrapVariable(final String variable) {
    return START + variable + END;
  }

  /**
   * Lists all variables of the template.
   *
   * @param template String
   * @return List of variables
   */
  public static List listVariables(final String template) throws ParseException {
    final List variables = new ArrayList();
    int pos = template.indexOf(START, 0);

    while (pos >= 0) {
      // The first "}" after the opening closes the variable, so "${a}b}" yields the name "a" and
      // leaves "b}" as plain text.
      final int endPos = template.indexOf(END, pos + START.length());
      if (endPos < 0) {
        throw new ParseException("Variable expression '"+template.substring(pos)+"' not finished!", pos);
      }

      final String name = template.substring(pos + START.length(), endPos);
      if (name.isEmpty()) {
        throw new ParseException("Empty variables are not allowed.", pos);
      }
      if (name.contains(START)) {
        throw new ParseException("Nested variables are not supported!", pos);
      }
      variables.add(name);

      // Scanning resumes after the closing brace, so a stray "}" outside a variable is ignored.
      pos = template.indexOf(START, endPos+END.length());
    }

    return variables;
  }

  /**
   * Substitutes a template.
   *
   * @param template String
   * @param resolver Function for resolving variables to values
   * @return String
   */
  public static String substitute(final String template, @Nullable final Function resolver) throws ParseException {
    final StringBuilder out = new StringBuilder(template.length());
    int pos = 0;
    int startPos = template.indexOf(START, pos);

    while (startPos >= 0) {
      // Literal text between the previous variable and the next one is copied unchanged; for
      // adjacent variables such as "${a}${b}", pos equals startPos and nothing is appended.
      if (pos < startPos) {
        out.append(template.substring(pos, startPos));
      }

      final int endPos = template.indexOf(END, startPos + START.length());
      if (endPos < 0) {
        throw new ParseException("Variable expression '"+template.substring(startPos)+"' not finished!", startPos);
      }

      final String name = template.substring(startPos + START.length(), endPos);
      if (name.isEmpty()) {
        throw new ParseException("Empty variables are not allowed.", startPos);
      }
      if (name.contains(START)) {
        throw new ParseException("Nested variables are not supported!", startPos);
      }
      // With no resolver every variable is unknown, so only a template without variables can
      // succeed, and it comes back unchanged.
      final String value = (resolver != null ? (String) resolver.apply(name) : null);
      if (value == null) {
        throw new ParseException("Unknown variable '"+name+"'!", startPos);
      }
      out.append(value);

      pos = endPos + END.length();
      startPos = template.indexOf(START, pos);
    }
    // Copies the text after the last variable, for example "!" in "${a}!".
    if (pos < template.length()) {
      out.append(template.substring(pos));
    }

    return out.toString();
  }

  /**
   * Splits a string by space character unless they are quoted.
   * A quote toggles the quoting unless it is followed by another quote,
   * which stands for a literal quote character.
   *
   * @param line String
   * @return List of arguments
   */
  public static @NotNull List splitArguments(@NotNull final String line, @Nullable final Function resolver,
        @Nullable final Function listResolver) throws ParseException {
    final List result = new ArrayList();

    boolean isQuoted = false;
    boolean afterQuote = false;
    final StringBuilder buf = new StringBuilder();

    // A quote is never copied directly; it sets afterQuote, and the next character decides. For
    // example, a"b becomes a"b because a doubled quote adds one literal quote without toggling,
    // while "a b" becomes the single token a b.
    for (int i=0; i<line.length(); i++) {
      final char ch = line.charAt(i);
      if (afterQuote) {
        afterQuote = false;
        if (ch != '"') {
          isQuoted = !isQuoted;
        }
        // A space right after a closing quote ends the token even though quoting has just been
        // switched.
        if (ch != ' ') {
          buf.append(ch);
        }
        else {
          flushToken(buf, result, resolver, listResolver);
        }
      }
      else if (ch == '"') {
        afterQuote = true;
      }
      else if (ch == ' ' && ! isQuoted) {
        flushToken(buf, result, resolver, listResolver);
      }
      else {
        buf.append(ch);
      }
    }

    flushToken(buf, result, resolver, listResolver);

    return result;
  }

  private static void flushToken(final StringBuilder buf, final List result, @Nullable final Function resolver,
                                 @Nullable final Function listResolver) throws ParseException {
    // An empty buffer is skipped, so repeated spaces never produce empty arguments.
    if (buf.isEmpty()) {
      return;
    }

    final String arg = buf.toString();
    if (! resolveWholeVariable(arg, result, resolver, listResolver)) {
      result.add(VariableTemplate.substitute(arg, resolver));
    }

    // The buffer is cleared only after a successful flush and is reused for the next token.
    buf.setLength(0);
  }

  /**
   * Returns true when it has already added to result. A token with no "${" and no "}" is added as
   * it is. A token is expanded as a whole only when the last "${" starts it and the first "}" ends
   * it, so "${a}${b}" (last start at 4) and "x${a}" return false and go through substitute.
   */
  private static boolean resolveWholeVariable(final String arg, final List result, @Nullable final Function resolver,
                                              @Nullable final Function listResolver) throws ParseException {
    final int startPos = arg.lastIndexOf(START);
    final int endPos = arg.indexOf(END);

    if (startPos >= 0 || endPos >= 0) {
      if (startPos == 0 && endPos == (arg.length()-END.length())) {
        final String varName = arg.substring(START.length(), endPos);
        // A string value takes priority. If there is none, the list resolver may put several
        // arguments in place of one token, for example "${files}" becoming three file names.
        final String value = (resolver != null ? (String) resolver.apply(varName) : null);
        if (value != null) {
          result.add(value);
        }
        else {
          final List values = (listResolver != null ? (List) listResolver.apply(varName) : null);
          if (values != null) {
            result.addAll(values);
          }
          else {
            // The error offset is 0 because the position is measured within the token, not within
            // the whole line.
            throw new ParseException("Unknown variable '" + varName + "'!", 0);
          }
        }
        return true;
      }
      return false;
    }
    result.add(arg);
    return true;
  }
}
