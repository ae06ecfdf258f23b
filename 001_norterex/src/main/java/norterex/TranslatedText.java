/*
 * Pairs a translated string with its fuzzy flag. Two instances are equal only when both text and
 * flag match, and the hash uses the text alone, which equal instances always share.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A translated text together with its fuzzy flag.
 */
public class TranslatedText {

  @NotNull
  public final String text;
  public final boolean fuzzy;

  public TranslatedText(@NotNull String text, boolean fuzzy) {
    this.text = text;
    this.fuzzy = fuzzy;
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || other.getClass() != this.getClass()) {
      return false;
    }

    TranslatedText that = (TranslatedText) other;
    return Objects.equals(this.text, that.text) && this.fuzzy == that.fuzzy;
  }

  @Override
  public String toString() {
    return "'" + text + "'";
  }

}
