/*
 * Collects styled text written through the ValueSink calls as escaped tag markup, then translates
 * that markup and replays it onto another sink. The writer-side calls append tags, and links and
 * colors are stored per line in lineValues, numbered from 1 within each line. buildResult splits
 * the markup at bullet tags and translates each text piece. parseMarkup then walks the result and
 * turns the tags back into the matching sink calls, looking up links and colors by line and
 * number. For these lookups to work, translation must keep every line break.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StyledTextWriter implements ValueSink {

	/**
	 * Lets writerAction fill a fresh writer, then translates the collected markup and replays it
	 * as calls on target.
	 */
	public static void render(@NotNull ComponentKind kind, @Nullable Composite i18Composite, @Nullable String bundleName,
							  @NotNull ValueSink target, @NotNull Consumer writerAction) {
		StyledTextWriter sink = new StyledTextWriter(kind, i18Composite, bundleName);
		writerAction.accept(sink);
		sink.writeTo(target);
	}

	private final StringBuilder markup, plain;
	private final Map /*<Integer lineIndex, LineValues>*/ lineValues;
	/**
	 * linkCount and columnCount number the link and color tags within the current line and restart
	 * on each new line; lineIndex counts the newlines written so far and is the key into
	 * lineValues.
	 */
	private int linkCount, columnCount, lineIndex;
	@NotNull private final ComponentKind context;
	@Nullable private final String bundleName;
	@Nullable private final Composite composite;

	public StyledTextWriter(@NotNull ComponentKind context, @Nullable Composite i18Composite, @Nullable String bundleName) {
		this.markup = new StringBuilder();
		this.plain = new StringBuilder();
		this.lineValues = new HashMap();
		this.context = context;
		this.composite = i18Composite;
		this.bundleName = bundleName;
	}

	/**
	 * Escaping keeps user text from being read back as tags or entities. Newlines in the text
	 * start new lines, so the counters restart and lineIndex advances by the number of newlines.
	 */
	@Override
	public void getLogger(@Nullable String text) {
		appendEscaped(text, markup);
		if(null != text && text.indexOf('\n') >= 0) {
			this.linkCount = 0;
			this.columnCount = 0;
			this.lineIndex += StringUtils.countChar(text, '\n');
		}
	}

	@Override
	public void setPath(@Nullable String text) {
		this.appendTag("b", text, this.markup, this.plain);
	}

	@Override
	public void setUrl(@Nullable String text) {
		this.appendTag("i", text, this.markup, this.plain);
	}

	@Override
	public void setLabel(@Nullable String text) {
		this.appendTag("tt", text, this.markup, this.plain);
	}

	@Override
	public void setMessage(@Nullable String text) {
		this.appendTag("s", text, this.markup, this.plain);
	}

	/**
	 * The link target is stored under the new number in the current line's table, and the tag
	 * carries the same number, so the second link on a line becomes link2.
	 */
	@Override
	public void setPair(@NotNull String text, @NotNull String link) {
		++this.linkCount;
		this.currentLine().links.put(this.linkCount, link);
		this.appendTag("link" + this.linkCount, text, this.markup, this.plain);
	}

	@Override
	public void setValue(@Nullable String text, @NotNull ColorValue value) {
		// Colored text must stay on one line, because its color is looked up under the line index
		// that applies when the closing tag is parsed.
		if(null != text && text.contains("\n") && DebugFlags.isDeveloper()) {
			throw new BugException(text);
		}
		++this.columnCount;
		this.currentLine().columns.put(this.columnCount, value);
		this.appendTag("col" + this.columnCount, text, this.markup, this.plain);
	}

	/**
	 * A request is merged with the newlines already at the end of markup. With markup "abc" plus
	 * one newline and newlineCount 2, the existing newline counts, so only one more is appended
	 * and lineIndex grows by one.
	 */
	@Override
	public void setIndex(int newlineCount) {
		if(newlineCount == 0) { return; }
		int newlineCount_ = newlineCount;
		if(this.markup.length() > 0) {
			// trailing newlines already present count toward the requested ones
			for(int ix = this.markup.length() - 1; newlineCount_ > 0 && ix >= 0 && this.markup.charAt(ix) == '\n'; --ix, --newlineCount_);
		}
		this.appendEscaped(StringUtils.padEnd("", newlineCount_, '\n'), this.markup);
		this.linkCount = 0;
		this.columnCount = 0;
		this.lineIndex += newlineCount_;
	}

	/**
	 * parseMarkup maps each of the three tags back to the same argument.
	 */
	@Override
	public void setFlag(@Nullable Boolean bulletFlag) {
		String tag;
		if(Boolean.TRUE.equals(bulletFlag)) {
			tag = "bulletn";
		} else if(Boolean.FALSE.equals(bulletFlag)) {
			tag = "bulletu";
		} else {
			tag = "bullet";
		}
		this.markup.append("<").append(tag).append("/>");
	}

	public void writeTo(ValueSink sink) {
		this.buildResult(sink, true);
	}

	/**
	 * Returns the translated markup together with the untranslated text pieces in order; translate
	 * false skips Localization but still escapes the edge spaces.
	 */
	@NotNull
	Pair buildResult(ValueSink sink, boolean translate) {
		String markup_ = this.markup.toString();
		StringBuilder result = new StringBuilder();

		List /*<String>*/ sourceMapping = new ArrayList();
		// Splitting drops trailing empty segments, and the loop after this one appends those
		// newlines again; empty inner segments are kept, so inner blank lines survive.
		String[] segments = markup.toString().split("\n");
		for(int ixS = 0; ixS < segments.length; ++ixS) {
			if(ixS >= 1) {
				result.append("\n");
			}
			String text = segments[ixS];

			do {
				// After escaping, user text holds no '<', so '<bullet' finds only tags written by
				// setFlag. Text between bullet tags is translated piece by piece, and the tags are
				// copied unchanged.
				int ixT = text.indexOf("<bullet"); // bullet, bulletn or bulletu
				int ixT1 = ixT >= 0 ? text.indexOf(">", ixT) + 1 : -1;
				String t = ixT >= 0 ? text.substring(0, ixT) : text;
				if(t.length() > 0) {
					// Leading and trailing spaces travel as &sp; entities, which readEntity turns
					// back into spaces.
					String t_ = escapeSpaces(t);
					sourceMapping.add(t);
					if(translate) {
						String t__ = t_;

						// A bundle name selects bundle lookup, and a composite alone selects
						// lookup without a bundle. With neither, failParse throws in developer
						// mode; otherwise the text stays untranslated.
						if (bundleName != null) {
							t__ = Localization.translateFull(bundleName, t_, true, this.context, this.composite);
						} else if (composite != null) {
							t__ = Localization.translateFull(null, t_, false, this.context, this.composite);
						} else {
							this.failParse(markup_, this.lineValues);
						}
						// A translation that changes the number of line breaks would shift the
						// line-indexed lookups. It is therefore replaced by a warning text when
						// localization debugging is on, and by the untranslated text otherwise.
						if(StringUtils.countChar(t__, '\n') != StringUtils.countChar(t_, '\n')) {
							if(Localization.isDebugEnabled()) {
								t__ = "I18-WARNING: for styled texting, the number of line breaks in the translation " +
										"must be identical to the master mapping: " + t_;
							} else {
								t__ = t_;
							}
						}
						t_ = t__;
					}
					result.append(t_);
				}

				if(ixT >= 0) {
					result.append(text.substring(ixT, ixT1));
					text = text.substring(ixT1);
				} else {
					break;
				}
			} while(!text.isEmpty());
		}
		// Appends one newline for each newline at the end of markup, restoring those that split
		// removed.
		for(int ixA = markup_.length() - 1; ixA >= 0; --ixA) {
			if(markup_.charAt(ixA) != '\n') break;
			result.append("\n");
		}

		String result_ = result.toString();

		// The link and color lookups of parseMarkup are line-indexed, so the line count must match.
		if(StringUtils.countChar(result_, '\n') != StringUtils.countChar(markup_, '\n')) {
			throw new LocalizedException("line-numbers.2", result_.replace("\n", "\\n") + "\n" +
					markup_.replace("\n", "\\n"));
		}

		parseMarkup(result_, sink, this.lineValues);

		return new Pair(result_ , sourceMapping);
	}

	private LineValues currentLine() {
		return (LineValues)this.lineValues.computeIfAbsent(this.lineIndex, (key) -> new LineValues());
	}

	@NotNull
	private static String escapeSpaces(String text) {
		if(text.startsWith(" ")) {
			text = "&sp;" + text.substring(1);
		}
		if(text.endsWith(" ")) {
			text = text.substring(0, text.length() - 1) + "&sp;";
		}
		return text;
	}

	/**
	 * Throws only in developer mode; otherwise it returns, and the caller carries on.
	 */
	private static void failParse(String rawText, Map lineIndexToValues) {
		if(DebugFlags.isDeveloper()) {
			throw new BugException("rawText=" + rawText + "\nlineIndexToValues=" + lineIndexToValues);
		}
	}

	/**
	 * A null value writes nothing; sbRich gets the tags around the escaped value, and sbPlain gets
	 * only the tags.
	 */
	private static void appendTag(@NotNull String tag, @Nullable String value, @NotNull StringBuilder sbRich, @NotNull StringBuilder sbPlain) {
		if(null == value) return;
		sbRich.append("<").append(tag).append(">");
		sbPlain.append("<").append(tag).append(">");
		appendEscaped(value, sbRich);
		sbRich.append("</").append(tag).append(">");
		sbPlain.append("</").append(tag).append(">");
	}

	private static void appendEscaped(@Nullable String text, @NotNull StringBuilder sb) {
		if(null == text) return;
		sb.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	/**
	 * A state machine. liveData collects text outside a tag name and is null while a name is read,
	 * liveName collects the name, and liveParentName holds the text seen before '<'. An opening
	 * tag hands the preceding text to getLogger. The tag's contents then become liveParentName
	 * when its closing tag starts, and that closing tag triggers setPath, setUrl, setLabel,
	 * setMessage, setPair or setValue.
	 */
	private static void parseMarkup(String rawText, ValueSink sink, Map lineIndexToValues) {
		String liveParentName = null;
		StringBuilder liveData = new StringBuilder();
		StringBuilder liveName = null;
		int newlineCount = 0;
		int lineIndex = 0;

		int length = rawText.length();

		for(int evalIt = 0; evalIt < length; ++evalIt) {
			char ch = rawText.charAt(evalIt);

			if(ch == '&') {
				// entity such as &lt; or &sp;
				if(null == liveData) {
					failParse(rawText, lineIndexToValues);
				} else {
					evalIt = readEntity(rawText, evalIt, liveData);
				}
			} else if(ch == '\n') {
				// plain text w/line breaks
				if(null != liveName) {
					failParse(rawText, lineIndexToValues);
				} else {
					// Newlines are only counted here. setIndex is called once with the total when
					// the next other character or the end arrives, so a run of blank lines becomes
					// one call.
					flushText(liveData.toString(), sink);
					liveData = new StringBuilder();
					++newlineCount;
					++lineIndex;
				}
			} else {
				if(newlineCount != 0) {
					sink.setIndex(newlineCount);
					newlineCount = 0;
				}
				if(ch == '<') {
					// start of a tag; the text collected so far belongs to it
					if(null != liveName || null == liveData) {
						failParse(rawText, lineIndexToValues);
					} else {
						liveParentName = liveData.toString();
						liveData = null;
						liveName = new StringBuilder();
					}
				} else if(ch == '>') {
					// end of a tag
					if(null == liveParentName || null == liveName || null != liveData) {
						failParse(rawText, lineIndexToValues);
					} else {
						String liveName_ = liveName.toString();
						if(!liveName_.equals("b") && !liveName_.equals("i") && !liveName_.equals("tt") && !liveName_.equals("s")
								&& !liveName_.startsWith("link") && !liveName_.startsWith("col")) {
							if(liveName_.startsWith("/")) {
								// closing tag
								String incplKey = liveName_.substring(1);
								if(incplKey.equals("b")) {
									sink.setPath(liveParentName);
								} else if(incplKey.equals("i")) {
									sink.setUrl(liveParentName);
								} else if(incplKey.equals("tt")) {
									sink.setLabel(liveParentName);
								} else if(incplKey.equals("s")) {
									sink.setMessage(liveParentName);
								} else if(incplKey.startsWith("link")) {
									incplKey = incplKey.substring("link".length());

									int linkId;
									try {
										linkId = Integer.parseInt(incplKey);
										LineValues values = (LineValues) lineIndexToValues.get(lineIndex);
										String link = null != values ? (String) values.links.get(linkId) : null;
										if(null == link) {
											failParse(rawText, lineIndexToValues);
											break;
										}

										sink.setPair(liveParentName, link);
									} catch(NumberFormatException e) {
										failParse(rawText, lineIndexToValues);
									}
								} else if(incplKey.startsWith("col")) {
									incplKey = incplKey.substring("col".length());

									int linkId;
									try {
										linkId = Integer.parseInt(incplKey);
										LineValues values = (LineValues) lineIndexToValues.get(lineIndex);
										ColorValue value = null != values ? (ColorValue)values.columns.get(linkId) : null;
										if(null == value) {
											failParse(rawText, lineIndexToValues);
											break;
										}

										sink.setValue(liveParentName, value);
									} catch(NumberFormatException e) {
										failParse(rawText, lineIndexToValues);
									}
								} else {
									// unknown closing tag
									failParse(rawText, lineIndexToValues);
								}
							} else if(liveName_.endsWith("/")) {
								// self-closing tag
								sink.getLogger(liveParentName);
								// Drops the trailing '/', so "bulletn/" becomes "bulletn"; the
								// longer names are tested first because "bullet" is a prefix of
								// both.
								String incplKey = liveName_.substring(0, liveName_.length() - 1);
								if (incplKey.startsWith("bullet") || incplKey.startsWith("bulletn")|| incplKey.startsWith("bulletu")) {
									if (incplKey.startsWith("bulletn")) {
										sink.setFlag(Boolean.TRUE);
									} else if (incplKey.startsWith("bulletu")) {
										sink.setFlag(Boolean.FALSE);
									} else {
										sink.setFlag(null);
									}
								}
							} else {
								// unknown tag
								failParse(rawText, lineIndexToValues);
							}
						} else { // opening tag
							sink.getLogger(liveParentName);
						}

						liveParentName = null;
						liveData = new StringBuilder();
						liveName = null;
					}
				} else {
					Assertions.requireNotNull(null != liveData ? liveData : liveName).append(ch);
				}
			}
		}

		if(null == liveData) {
			failParse(rawText, lineIndexToValues);
		} else {
			// When the markup ends with newlines they are emitted here, and the collected text is
			// then empty.
			if(newlineCount != 0) {
				sink.setIndex(newlineCount);
			}
			flushText(liveData.toString(), sink);
		}
	}

	/**
	 * Reads the entity name after '&' up to ';' or the end of text and returns the index of the
	 * ';', which the caller's loop steps past. For "&lt;" at index 5 it appends '<' and returns 8;
	 * an unknown name appends nothing, so that entity vanishes.
	 */
	private static int readEntity(String text, int start, @NotNull StringBuilder accu) {
		StringBuilder entity = new StringBuilder();

		for(++start; start < text.length(); ++start) {
			char ch = text.charAt(start);
			if(ch == ';') {
				break;
			}

			entity.append(ch);
		}

		Object c;
		switch(entity.toString()) {
		case "amp":
			c = '&';
			break;
		case "gt":
			c = '>';
			break;
		case "lt":
			c = '<';
			break;
		case "sp":
			c = ' ';
			break;
		default:
			return start;
		}

		accu.append((Character)c);
		return start;
	}

	/**
	 * Only non-empty text reaches getLogger; the return value is always null.
	 */
	@Nullable
	private static String flushText(@Nullable String text, ValueSink sink) {
		if(null != text && text.length() > 0) {
			sink.getLogger(text.toString());
			return null;
		} else {
			return null;
		}
	}
}
