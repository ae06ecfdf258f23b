/*
 * Turns a pattern with numbered $ variables into a key matcher and a substitution template.
 * compile tokenizes the pattern, builds a regex with one named group per variable, and keeps the
 * pattern, an expression text and the set of variables. match pulls the variable values out of a
 * key, and substitute writes values back into the pattern.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class TextPattern {

	public static TextPattern compile(String pattern, boolean fuzzy) throws IOException {
		StringBuilder result = new StringBuilder();
		PoStringTokenizer pst = PoStringTokenizer.of(pattern);
		Set /*<Integer>*/ variables = new HashSet();

		StringBuilder regexText = new StringBuilder();
		while(pst.advance()) {
			char ch = pst.getCurrent();
			if(!pst.isEscaped()) {
				if(ch == '$') {
					// Each variable becomes a group, named n plus its number, that matches any
					// text including line breaks; only the '$' is added to the expression. A
					// number used twice defines the same group name twice, which Pattern rejects,
					// so compile throws IOException.
					int varnr = pst.readInt();
					variables.add(varnr);
					result.append(ch);
					regexText.append("(?s)(?<n").append(varnr).append(">.*)");
					continue;
				}
			}
			result.append(ch);
			MessageKey.appendEscapedChar(ch, regexText);
		}
		try {
			// Without variables, no regex is built and match compares the whole key with the
			// expression text.
			Pattern regex = variables.size() > 0 ? Pattern.compile(regexText.toString(), Pattern.DOTALL) : null;
			return new TextPattern(pattern, result.toString(), variables, regex, fuzzy);
		} catch(Exception e) {
			throw new IOException("Pattern '" + pattern + "': " + e);
		}
	}

	@NotNull private final String pattern;
	@NotNull private final TranslatedText expression;
	@NotNull private final Set /*<Integer>*/ variables;
	@Nullable private final Pattern regex;

	private TextPattern(@NotNull String pattern, @NotNull String expression,
						@NotNull Set /*<Integer>*/ variables, @Nullable Pattern regex, boolean fuzzy) {
		this.pattern = pattern;
		this.expression = new TranslatedText(expression, fuzzy);
		this.variables = Collections.unmodifiableSet(variables);
		this.regex = regex;
	}

	@Override
	public String toString() {
		return this.pattern;
	}

	@Override
	public int hashCode() {
		// regex is left out of hashing and equality because it is derived from pattern, which is
		// compared.
		return this.pattern.hashCode() ^ this.expression.hashCode() ^ this.variables.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if(other == null || other.getClass() != this.getClass()) return false;
		TextPattern op = (TextPattern)other;
		return  Objects.equals(this.pattern, op.pattern) &&
				Objects.equals(this.expression, op.expression) &&
				Objects.equals(this.variables, op.variables);
	}

	@NotNull
	public String getPattern() {
		return this.pattern;
	}

	@NotNull
	public TranslatedText getExpression() {
		return this.expression;
	}

	@Nullable
	public IntKeyedStrings match(@NotNull String propkey) {
		if(null == this.regex) {
			return propkey.equals(this.expression.text) ? IntKeyedStrings.EMPTY : null;
		} else {
			// The whole key must fit. Groups are greedy: pattern "$1 of $2" with key "3 of 4"
			// gives 1 as "3" and 2 as "4", and with key "a of b of c" group 1 takes "a of b".
			Matcher m = this.regex.matcher(propkey);
			if(!m.matches()) return null;
			Map /*<Integer, String>*/ args = new HashMap();
			Iterator use = this.variables.iterator();

			while(use.hasNext()) {
				Integer varnr = (Integer)use.next();
				args.put(varnr, m.group("n" + varnr));
			}

			return new IntKeyedStrings(args);
		}
	}

	public TranslatedText substitute(IntKeyedStrings args) {
		try {
			StringBuilder result = new StringBuilder();
			PoStringTokenizer pst = PoStringTokenizer.of(this.pattern);

			while(pst.advance()) {
				char ch = pst.getCurrent();
				if(!pst.isEscaped()) {
					if(ch == '$') {
						int varnr = pst.readInt();
						// A variable without a value is written back as its bare number, with no
						// '$'.
						String value = args.get(varnr);
						if(null != value) {
							result.append(value);
						} else {
							result.append(varnr);
						}

						continue;
					}
				}

				result.append(ch);
			}

			return new TranslatedText(result.toString(),this.expression.fuzzy);
		} catch(IOException e) {
			throw new InternalError(e);
		}
	}

	@NotNull
	public Set /*<Integer>*/ getVariables() {
		return this.variables;
	}
}
