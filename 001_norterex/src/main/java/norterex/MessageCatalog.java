/*
 * Stores translations keyed by MessageKey and finds the one that fits an incoming text. add files
 * literal keys under each of their exact strings, and files pattern keys into buckets named after
 * the dotted prefix of the key text. translate first tries an exact literal hit, filling any
 * variables from a matched context. Failing that, it tries the pattern keys in the text's own
 * prefix bucket, then those in the empty-prefix bucket.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MessageCatalog {

  public static MessageCatalog create() {
    return new MessageCatalog();
  }

  /**
   * Fails only when a key passes neither check: its % group count equals the number of the value's
   * variables, or its $ indices equal them. Example: key Open $1 with value variables {1} passes
   * the second check; a key ending in %2 has no indices, so it needs a value with two variables.
   */
  public static void validate(MessageCatalog messageCatalog) throws IOException {
    for (MessageKey pattern : (Set<MessageKey>) messageCatalog.valuesByPattern.keySet()) {
      Integer patternCount = pattern.getGroupCount();
      TextPattern value = messageCatalog.getValue(pattern);
      boolean patternCountOk = patternCount != null && patternCount == value.getVariables().size();
      boolean patternVariablesOk = pattern.getGroupIndices().equals(value.getVariables());
      if (!patternCountOk && !patternVariablesOk) {
        throw new IOException("Pattern '" + pattern + "' groups does not match mapping '" + value + "' groups");
      }
    }
  }

  /**
   * Compares first by whether a key starts with '*', in the order Comparators.compareBooleans
   * gives, then by the sortKey forms.
   */
  public static List sortKeys(Set keys) {
    return CollectionUtils.sortedCopy(keys, new Comparator<String>() {
      @Override
      public int compare(String a, String b) {
        int c0 = Comparators.compareBooleans(a.startsWith("*"), b.startsWith("*"));
        if (c0 != 0) {
          return c0;
        }
        return sortKey(a).compareTo(sortKey(b));
      }
    });
  }

  /**
   * When the first '(' ... ')' group has two or more alternatives, it is replaced by ZZZ plus its
   * raw content, so menu.(open|close).x compares as menu.ZZZopen|close.x; a single alternative
   * like (a), or no group, compares unchanged.
   */
  private static String sortKey(String pattern) {
    int openBrace = pattern.indexOf("(");
    int closeBrace = pattern.indexOf(")");
    if (openBrace >= 0 && closeBrace >= 0 && openBrace < closeBrace) {
      String content = pattern.substring(openBrace + 1, closeBrace);
      String[] alternatives = content.split("\\|");
      if (alternatives.length <= 1) {
        return pattern;
      }
      String first = alternatives[0];
      for (String alternative : alternatives) {
        if (first.compareTo(alternative) < 0) {
          first = alternative;
        }
      }
      return pattern.substring(0, openBrace) + "ZZZ" + content + pattern.substring(closeBrace + 1);
    }
    return pattern;
  }

  /**
   * Exact string of a literal key to its value; findByContext looks text up here.
   */
  private final Map valuesByLiteral = new HashMap();
  private final Map patternsByText = new HashMap();
  /**
   * Dotted prefix, or '' when there is none, to the pattern keys filed under it; add order sets
   * which key matchFirst tries first.
   */
  private final Map prefixIndex = new HashMap();
  /**
   * Keyed by MessageKey instance, since MessageKey defines no equals or hashCode.
   */
  private final Map valuesByPattern = new HashMap();

  private MessageCatalog() {
  }

  /**
   * Literal keys go only into valuesByLiteral. Pattern keys are filed into prefix buckets, but
   * only the first time this instance is added, so re-adding it swaps the value without a second
   * bucket entry.
   */
  public void add(MessageKey key, TextPattern value) {
    patternsByText.put(key.getText(), key);
    TextPattern oldValue = (TextPattern) valuesByPattern.put(key, value);
    Set literals = key.getLiterals();
    if (literals != null) {
      for (String literal : (Set<String>) literals) {
        valuesByLiteral.put(literal, value);
      }
    } else if (oldValue == null) {
      try {
        // The prefix can hold alternatives: menu.(file|edit).$1 has prefix menu.(file|edit), whose
        // literals menu.file and menu.edit each get the key in their bucket.
        String prefix = prefixOf(key.getText());
        Set keyLiterals = MessageKey.parse(prefix).getLiterals();
        if (keyLiterals == null) {
          keyLiterals = Collections.singleton(prefix);
        }
        for (String literal : (Set<String>) keyLiterals) {
          List bucket = prefixBucket(literal, true);
          Assertions.requireNotNull(bucket).add(key);
        }
      } catch (IOException e) {
        // add declares no checked exception, so a parse failure here is rethrown as BugException.
        throw new BugException(e);
      }
    }
  }

  @Nullable
  public TranslatedText translate(@NotNull String text, @Nullable TextPattern context, @Nullable String translatedContext) {
    TranslatedText diff = findByContext(text, context, translatedContext);
    if (diff != null) {
      return diff;
    }
    return findTranslation(text);
  }

  @Nullable
  public TextPattern getValueForLiteral(String literal) {
    return (TextPattern) valuesByLiteral.get(literal);
  }

  public Set getPatternTexts() {
    return Collections.unmodifiableSet(patternsByText.keySet());
  }

  public MessageKey getPattern(@NotNull String patternText) {
    return (MessageKey) patternsByText.get(patternText);
  }

  public TextPattern getValue(@NotNull MessageKey pattern) {
    return (TextPattern) valuesByPattern.get(pattern);
  }

  /**
   * Only literal keys are consulted. A value without variables returns its expression whatever the
   * context is. A value with variables matches translatedContext against context and substitutes
   * the captures; it returns null when either argument is null or the match fails.
   */
  @Nullable
  TranslatedText findByContext(@NotNull String text, @Nullable TextPattern context, @Nullable String translatedContext) {
    TextPattern value = (TextPattern) valuesByLiteral.get(text);
    if (value == null) {
      return null;
    }
    if (value.getVariables().isEmpty()) {
      return Assertions.requireNotNull(value.getExpression());
    }
    if (context == null || translatedContext == null) {
      return null;
    } else {
      IntKeyedStrings matchResult = context.match(translatedContext);
      return matchResult != null ? value.substitute(matchResult) : null;
    }
  }

  @Nullable
  private TranslatedText findTranslation(@NotNull String text) {
    // Example: menu.edit.Copy has prefix menu.edit, so keys filed under it are tried before those
    // in the '' bucket.
    String prefix = prefixOf(text);
    List bucket = prefixBucket(prefix, false);
    if (bucket != null) {
      TranslatedText translation = matchFirst(text, bucket);
      if (translation != null) {
        return translation;
      }
    }
    bucket = prefixBucket("", false);
    return bucket != null ? matchFirst(text, bucket) : null;
  }

  /**
   * Returns the substitution for the first key in bucket order that matches; later keys are not
   * tried.
   */
  @Nullable
  private TranslatedText matchFirst(@NotNull String text, @NotNull List bucket) {
    for (MessageKey key : (List<MessageKey>) bucket) {
      IntKeyedStrings matches = key.match(text);
      if (matches != null) {
        TextPattern pattern = (TextPattern) valuesByPattern.get(key);
        return pattern.substitute(matches);
      }
    }
    return null;
  }

  @Nullable
  private List prefixBucket(@NotNull String prefix, boolean create) {
    List list = (List) prefixIndex.get(prefix);
    if (list == null && create) {
      list = new ArrayList();
      prefixIndex.put(prefix, list);
    }
    return list;
  }

  /**
   * Reads letters, digits, dots and '(', '|' and ')' up to the first other character, and keeps
   * everything before the last dot seen outside parentheses. The assertions forbid nesting and a
   * ')' or '|' with no open '('. Example: menu.file.$1 stops at '$' and yields menu.file, and
   * a.(x.y|z).b yields a.(x.y|z).
   */
  @NotNull
  private static String prefixOf(@NotNull String key) {
    int end = -1;
    boolean pf = false;
    for (int i = 0; i < key.length(); i++) {
      char c = key.charAt(i);
      if (c == '.') {
        if (!pf) {
          end = i;
        }
      } else if (c == '(') {
        Assertions.assertTrue(!pf);
        pf = true;
      } else if (c == ')') {
        Assertions.assertTrue(pf);
        pf = false;
      } else if (c == '|') {
        Assertions.assertTrue(pf);
      } else if (!Character.isLetterOrDigit(c)) {
        break;
      }
    }

    return end >= 0 ? key.substring(0, end) : "";
  }

}
