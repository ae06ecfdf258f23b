/*
 * Regular expression over full ref names with an optional label, read from and written to a
 * comma-separated settings text. parseList splits at commas not escaped by a backslash, and a
 * leading 'label:' counts only when the label is letters, digits or underscores. join writes the
 * same form back. matchName yields the 'name' group of a full match, else the ref's name without
 * remote.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefPattern {

  public static RefPattern create(@NotNull Pattern pattern, @Nullable String label) {
    return new RefPattern(pattern,label);
  }

  @NotNull
  public static List<RefPattern> parseList(@Nullable String text) throws IOException {
    if (text==null) {
      return Collections.emptyList();
    }
    else {
      List<String> parts = new ArrayList<>();

      for (String part : text.split(",")) {
        // split leaves the backslash in place, so a part ending in one is glued to the next:
        // 'a\,b,c' yields 'a,b' and 'c'.
        if (parts.size()>0 && parts.getLast().endsWith("\\")) {
          String last = parts.removeLast();
          parts.add(last.substring(0,last.length()-1) + "," + part);
        }
        else {
          parts.add(part);
        }
      }

      List<RefPattern> patterns = new ArrayList<>();

      for (String part : parts) {
        patterns.add(parse(part));
      }
      return patterns;
    }
  }

  public static String join(@NotNull List<RefPattern> patterns) {
    return patterns.stream().map((p) -> {
      String t = p.getPatternText();
      // Commas are escaped so parseList can split the result back into the same parts.
      return (p.label!=null ? p.label + ":" : "") + t.replace(",","\\,");
    }).collect(Collectors.joining(","));
  }

  public static String toDisplayPattern(@NotNull RefPattern pattern) {
    String p = pattern.pattern.pattern();
    int lix = p.lastIndexOf("/");
    // 'refs/tags/v(.*)' is cut to 'v(.*)' and shown as 'v*'; a slash only at index 0 is left in.
    if (lix>0) p = p.substring(lix+1);
    return p
      .replace("(.*)","*")
      .replace("(.+)","*")
      .replace("(?<name>.*)","*")
      ;
  }

  private final Pattern pattern;
  private final String label;

  private RefPattern(@NotNull Pattern pattern, @Nullable String label) {
    this.pattern = pattern;
    this.label = label;
  }

  @Override
  public String toString() {
    return (label!=null ? label+":" : "") + pattern.pattern();
  }

  @NotNull
  public String getPatternText() {
    return pattern.pattern();
  }

  @Nullable
  public String getLabel() {
    return label;
  }

  @NotNull
  public Matcher matcher(String text) {
    return pattern.matcher(text);
  }

  @Nullable
  public String matchName(@NotNull CommitRef3 ref) {
    Matcher m = matcher(ref.getFullName());
    if (!m.matches()) return null;
    String result = null;
    try {
      result = m.group("name");
    }
    catch (IllegalArgumentException e) {
      // PASS (Unknown group)!
    }
    // When the pattern has no 'name' group, or the group took no part in the match, the name
    // without remote is used.
    return result!=null ? result : ref.getNameWithoutRemote();
  }

  private static RefPattern parse(@NotNull String text) throws IOException {
    String label = null;
    int pos = text.indexOf(":");
    // 'rel:v.*' gives label 'rel' and regex 'v.*'; with 'a-b:x' or a leading colon the whole text,
    // colon included, is the regex.
    if (pos>=1) {
      label = text.substring(0,pos);
      if (isValidLabel(label)) {
        text = text.substring(pos+1);
      }
      else {
        label = null;
      }
    }

    try {
      return new RefPattern(Pattern.compile(text), label);
    }
    catch (PatternSyntaxException e) {
      // Bad regex syntax reaches the caller as an IOException.
      throw new IOException(e);
    }
  }

  private static boolean isValidLabel(@NotNull String text) {
    for (int ix=0; ix<text.length(); ix++) {
      char c = text.charAt(ix);
      if (!Character.isLetterOrDigit(c) && c!='_') return false;
    }
    return true;
  }

}
