/*
 * Turns a key text into either a set of exact literal strings or a whole-text regular expression,
 * then matches text against it. parse reads the text once, building every literal expansion of its
 * (a|b) groups and, alongside, a regex with one named group per $n. The key stays literal unless
 * an unescaped '$', '*' or backslash appears. match then tests set membership, or runs the regex
 * and collects the $n captures.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a key that can contain <code>$1</code> variables, <code>*</code> wildcards, <code>(a|b)</code>
 * alternatives and a trailing <code>%</code> group count. Quoted characters are prefixed with a <code>\</code>.
 */
class MessageKey {

  /**
   * The stored key text comes from PoStringTokenizer.escape(text, true), while the literal set
   * holds text itself; the group count is 0.
   */
  public static MessageKey literal(String text) {
    return new MessageKey(PoStringTokenizer.escape(text, true), Collections.singleton(text), null, null, 0);
  }

  public static MessageKey parse(String text) throws IOException {
    List variants = new ArrayList();
    variants.add(new StringBuilder());
    StringBuilder pattern = new StringBuilder();
    Set groupIndices = null;
    // Stays true while every special character seen is '(', '|', ')' or '%'; a '$', '*' or bare
    // backslash makes this a regex key.
    boolean anyConstant = true;
    List alternatives = null;
    StringBuilder currentAlternative = null;
    Integer exactGroupCount = null;
    for (PoStringTokenizer tokenizer = PoStringTokenizer.of(text); tokenizer.advance(); ) {
      if (exactGroupCount != null) {
        throw new IOException("Group count (%) must be end of key.");
      }
      char c = tokenizer.getCurrent();
      // Escaped or ordinary characters inside a group wait in currentAlternative; outside one they
      // extend every literal variant and go escaped into the regex.
      if (tokenizer.isEscaped() || "\\$*()[]{}|%=".indexOf(c) < 0) {
        if (alternatives != null) {
          Assertions.requireNotNull(currentAlternative).append(c);
        } else {
          for (StringBuilder v : (List<StringBuilder>) variants) {
            v.append(c);
          }
          appendEscapedChar(c, pattern);
        }
      } else {
        anyConstant &= c == '(' || c == '|' || c == ')' || c == '%';
        switch (c) {
          case '\\':
            pattern.append("\\\\");
            break;
          case '$':
            int groupIndex = tokenizer.readInt();
            // Example: $1 adds (?<n1>.*), which match reads back as group n1. Repeating an index
            // gives a duplicate group name, which Pattern.compile rejects and parse rethrows as
            // IOException.
            pattern.append("(?<n").append(groupIndex).append(">.*)");
            if (groupIndices == null) {
              groupIndices = new HashSet();
            }
            groupIndices.add(groupIndex);
            break;
          case '*':
            pattern.append(".*");
            break;
          case '(':
            if (alternatives != null || currentAlternative != null) {
              throw new IOException("Nested '(' are not allowed");
            }
            alternatives = new ArrayList();
            currentAlternative = new StringBuilder();
            pattern.append("(");
            break;
          case ')':
            if (alternatives == null || currentAlternative == null) {
              throw new IOException("Missing opening '(' for ')'");
            }
            flushAlternative(alternatives, currentAlternative, pattern);
            pattern.append(")");
            // Multiplies the variants by the alternatives: for a(b|c)d the variants are ab and ac
            // after ')' and end as abd and acd, with regex a(b|c)d.
            List oldVariants = new ArrayList(variants);
            variants.clear();
            for (StringBuilder oldVariant : (List<StringBuilder>) oldVariants) {
              for (String alternative : (List<String>) alternatives) {
                StringBuilder variant = new StringBuilder(oldVariant);
                variant.append(alternative);
                variants.add(variant);
              }
            }
            alternatives = null;
            currentAlternative = null;
            break;
          case '|':
            if (alternatives == null || currentAlternative == null) {
              throw new IOException("Missing opening '(' for '|'");
            }
            flushAlternative(alternatives, currentAlternative, pattern);
            pattern.append("|");
            break;
          case '%':
            exactGroupCount = tokenizer.readInt();
            break;
          default:
            // Unescaped '[', ']', '{', '}' and '=' end up here and are rejected.
            throw new UnsupportedOperationException();
        }
      }
    }
    if (alternatives != null) {
      throw new IOException("Missing closing ')'");
    }
    if (exactGroupCount != null && groupIndices != null) {
      throw new IOException("Group count (%) can't be combined with variables ($1, ...)");
    }
    Set literals;
    if (variants.size() == 1) {
      literals = Collections.singleton(variants.getFirst().toString());
    } else {
      literals = new HashSet();
      for (StringBuilder variant : (List<StringBuilder>) variants) {
        literals.add(variant.toString());
      }
    }
    try {
      String patternString = pattern.toString();
      // Literal keys keep only their literals and any % count. Regex keys get a DOTALL pattern, so
      // .* also spans line breaks, plus a non-null index set that is empty when no $n appeared.
      return new MessageKey(text, anyConstant ? literals : null, anyConstant ? null : Pattern.compile(patternString, Pattern.DOTALL),
                            anyConstant ? null : groupIndices != null ? groupIndices : Collections.emptySet(), exactGroupCount);
    } catch (PatternSyntaxException e) {
      throw new IOException(e);
    }
  }

  /**
   * Backslash-escapes regex metacharacters, quotes and '%' so each one matches itself in the
   * pattern.
   */
  public static void appendEscapedChar(char c, StringBuilder sb) {
    if ("$*+()[]{}\\.^-?|\"'%".indexOf(c) >= 0) {
      sb.append("\\");
    }
    sb.append(c);
  }

  private final String text;
  /**
   * Exact strings a literal key matches; null for a regex key.
   */
  private final Set literals;
  private final Pattern pattern;
  /**
   * $n indices of a regex key; null for a literal key.
   */
  @Nullable
  private final Set groupIndices;
  /**
   * Count from a trailing %n; only ever set when the key has no $n variables.
   */
  @Nullable
  private final Integer groupCount;

  /**
   * A key is either literal or has both a pattern and an index set, never both, and a % count
   * never sits beside $n indices.
   */
  private MessageKey(@NotNull String text, @Nullable Set literals, @Nullable Pattern pattern, @Nullable Set groupIndices, @Nullable Integer groupCount) {
    Assertions.assertTrue(literals != null ^ (pattern != null && groupIndices != null));
    Assertions.assertTrue(groupIndices == null || groupIndices.isEmpty() || groupCount == null);
    this.text = text;
    this.literals = literals;
    this.pattern = pattern;
    this.groupCount = groupCount;
    this.groupIndices = groupIndices;
  }

  @Override
  public String toString() {
    return text;
  }

  public String getText() {
    return text;
  }

  @Nullable
  public Integer getGroupCount() {
    return groupCount;
  }

  /**
   * A regex key must match the whole text. Example: Open $1 now maps Open file now to {1: file}; a
   * literal hit, or a regex key with no indices, returns the shared empty result.
   */
  @Nullable
  public IntKeyedStrings match(@NotNull String text) {
    if (literals != null) {
      return literals.contains(text) ? IntKeyedStrings.EMPTY : null;
    } else if (pattern != null) {
      Matcher matcher = pattern.matcher(text);
      if (matcher.matches()) {
        if (groupIndices != null) {
          Map entries = new HashMap();
          for (Integer idx : (Set<Integer>) groupIndices) {
            entries.put(idx, matcher.group("n" + idx));
          }
          return new IntKeyedStrings(entries);
        }
        return IntKeyedStrings.EMPTY;
      } else {
        return null;
      }
    }
    throw new BugException();
  }

  @Nullable
  public Set getLiterals() {
    return literals != null ? Collections.unmodifiableSet(literals) : null;
  }

  @NotNull
  public Set getGroupIndices() {
    return groupIndices != null ? Collections.unmodifiableSet(groupIndices) : Collections.emptySet();
  }

  /**
   * Rejects an alternative repeated within one group, then records it and clears the buffer for
   * the next one.
   */
  private static void flushAlternative(List alternatives, StringBuilder currentAlternative, StringBuilder pattern) throws IOException {
    String alternative = currentAlternative.toString();
    if (alternatives.contains(alternative)) {
      throw new IOException("Alternative '" + alternative + "' listed twice");
    }
    alternatives.add(alternative);
    currentAlternative.setLength(0);
    // Alternative text is appended to the regex escaped.
    for (int i = 0; i < alternative.length(); i++) {
      appendEscapedChar(alternative.charAt(i), pattern);
    }
  }

}
