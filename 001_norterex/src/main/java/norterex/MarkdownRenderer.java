/*
 * Renders markdown into a StyledTextSink. The text is parsed with flexmark and its strikethrough,
 * GFM user, GFM issue and autolink extensions, reference definitions are collected into a map, and
 * renderNode walks the tree recursively. Each node that changes style works on its own copy of
 * RenderState. renderTransition emits the difference between the parent's state and that copy when
 * the node is entered, and the reverse when it is left, so nested styles unwind in order. Link
 * nodes render their children into a temporary builder and hand the collected text to the real
 * sink as a text and target pair.
 */
package norterex;

import com.vladsch.flexmark.ast.AutoLink;
import com.vladsch.flexmark.util.ast.Block;
import com.vladsch.flexmark.ast.BlockQuote;
import com.vladsch.flexmark.ast.BulletList;
import com.vladsch.flexmark.ast.Code;
import com.vladsch.flexmark.util.ast.Document;
import com.vladsch.flexmark.ast.Emphasis;
import com.vladsch.flexmark.ast.FencedCodeBlock;
import com.vladsch.flexmark.ast.HardLineBreak;
import com.vladsch.flexmark.ast.Heading;
import com.vladsch.flexmark.ast.HtmlEntity;
import com.vladsch.flexmark.ast.Image;
import com.vladsch.flexmark.ast.IndentedCodeBlock;
import com.vladsch.flexmark.ast.InlineLinkNode;
import com.vladsch.flexmark.ast.ListItem;
import com.vladsch.flexmark.util.ast.Node;
import com.vladsch.flexmark.ast.OrderedList;
import com.vladsch.flexmark.ast.RefNode;
import com.vladsch.flexmark.ast.Reference;
import com.vladsch.flexmark.ast.SoftLineBreak;
import com.vladsch.flexmark.ast.StrongEmphasis;
import com.vladsch.flexmark.ast.Text;
import com.vladsch.flexmark.ast.ThematicBreak;
import com.vladsch.flexmark.ext.autolink.AutolinkExtension;
import com.vladsch.flexmark.ext.gfm.issues.GfmIssue;
import com.vladsch.flexmark.ext.gfm.issues.GfmIssuesExtension;
import com.vladsch.flexmark.ext.gfm.strikethrough.Strikethrough;
import com.vladsch.flexmark.ext.gfm.strikethrough.StrikethroughExtension;
import com.vladsch.flexmark.ext.gfm.users.GfmUser;
import com.vladsch.flexmark.ext.gfm.users.GfmUsersExtension;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.options.DataHolder;
import com.vladsch.flexmark.util.options.MutableDataSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MarkdownRenderer
{
    private static final Logger2
        LOG = Log.getLogger("sc.markdown");

    /**
     * Code background used by toPlainText, where only the text is kept.
     */
    private final static ColorValue
        defaultStyle = new ColorValue(Colors.PALE_GRAY);

    /**
     * Shared parser options; parse2 builds a new parser from them on each call.
     */
    private static final DataHolder OPTIONS = new MutableDataSet()
        .set(Parser.EXTENSIONS, Arrays.asList(
        StrikethroughExtension.create(),
        GfmUsersExtension.create(),
        GfmIssuesExtension.create(),
        AutolinkExtension.create()));

    private final LinkCreator linkCreator;
    private final ColorValue style;

    /**
     * No references are collected here, so a reference link keeps only its text.
     */
    public static String toPlainText(@NotNull String markdown)
    {
        final Document document = parse2(markdown);

        final StyledTextBuilder builder = new StyledTextBuilder();
        final RenderState state = new RenderState(new HashMap());

        new MarkdownRenderer(LinkCreator.IDENTITY, defaultStyle)
            .renderNode(document, builder, state);

        return builder.getText();
    }

    public static void render(@NotNull String markdown,
                              @NotNull StyledTextSink sink,
                              @NotNull LinkCreator linkCreator)
    {
        // Code and block backgrounds use the named markdown.background colour.
        render(markdown, sink, new ColorValue("markdown.background"),
            linkCreator);
    }

    public static void render(@NotNull String markdown,
                              @NotNull StyledTextSink sink,
                              @NotNull ColorValue style,
                              @NotNull LinkCreator linkCreator)
    {
        // Any failure is logged and then rethrown unchanged, so callers still see it.
        try {
            final Document document = parse2(markdown);
            final Map references = new HashMap();

            // References are collected in a full pass before rendering, so a link can use a
            // definition that appears later in the text.
            collectReferences(document, references);

            final RenderState state = new RenderState(references);

            new MarkdownRenderer(linkCreator, style)
                .renderNode(document, sink, state);
        } catch (Throwable e) {
            LOG.error(e.getMessage(), e);
            throw e;
        }
    }

    private MarkdownRenderer(LinkCreator linkCreator,
                             ColorValue style)
    {
        this.linkCreator = linkCreator;
        this.style = style;
    }

    private void renderNode(@NotNull Node node, @NotNull StyledTextSink sink,
                            @NotNull RenderState state)
    {
        // state becomes a private copy only for nodes that change style, so a child's counters
        // never leak to its siblings. They are counters rather than flags so styles can nest:
        // emphasis inside a block quote gives emphasis 2, and italics stay on until both levels
        // unwind.
        final RenderState originalState = state;

        // --- STYLE: PUSH
        if (node instanceof IndentedCodeBlock
            || node instanceof FencedCodeBlock)
        {
            state = state.copy();
            state.block += 1;
            state.code += 1;
        } else if (node instanceof Code) {
            state = state.copy();
            state.inlineCode += 1;
            state.code += 1;
        } else if (node instanceof Emphasis) {
            state = state.copy();
            state.emphasis += 1;
        } else if (node instanceof StrongEmphasis) {
            state = state.copy();
            state.strong += 1;
        } else if (node instanceof Heading) {
            state = state.copy();

            final Heading heading = (Heading)node;

            state.strong += 1;
            state.headingLevel = heading.getLevel();
        } else if (node instanceof BlockQuote) {
            state = state.copy();
            state.block += 1;
            state.emphasis += 1;
            // A block quote is preceded by setIndex(2), the same call used to separate blocks.
            sink.setIndex(2);
        } else if (node instanceof Strikethrough) {
            state = state.copy();
            state.strike += 1;
        } else if (node instanceof BulletList) {
            state = state.copy();

            // Only the outermost list decides ordered, so a bullet list nested in an ordered list
            // still passes TRUE to its items.
            if (state.listDepth == 0)
                state.ordered = Boolean.FALSE;

            state.listDepth++;
        } else if (node instanceof OrderedList) {
            state = state.copy();

            if (state.listDepth == 0)
                state.ordered = Boolean.TRUE;

            state.listDepth++;
        } else if (node instanceof ListItem) {
            sink.setFlag(state.ordered);
        }
        // Emits the style change from the parent to this node before its own text and children.
        renderTransition(sink, originalState, state);
        // --- STYLE: PUSH

        if (node instanceof Text || node instanceof HtmlEntity) {
            // Text and HTML entity nodes pass their unescaped characters to the sink.
            sink.getLogger(node.getChars().unescape());
        } else if (node instanceof GfmUser
            || node instanceof GfmIssue)
        {
            // An @user or issue reference becomes a link pair when the LinkCreator returns a
            // target; a null result leaves it as plain text.
            final String link = node.getChars().toString();
            final String creator = this.linkCreator.createLink(link);

            if (creator != null) {
                sink.setPair(link, creator);
            } else {
                sink.getLogger(link);
            }
        } else if (node instanceof IndentedCodeBlock) {
            // Indented code keeps its raw characters, including its line breaks.
            sink.getLogger(node.getChars().toString());
        } else if (node instanceof SoftLineBreak || node instanceof HardLineBreak) {
            // A line break emits setIndex(1); inside a list it is followed by setFlag(null),
            // whereas a ListItem passes the list kind.
            sink.setIndex(1);

            if (state.ordered != null)
                sink.setFlag(null);
        } else if (node instanceof ThematicBreak) {
            sink.setIndex(1);
            // A thematic break is written as a single horizontal bar character on a line of its
            // own.
            sink.getLogger("\u2015");
            sink.setIndex(1);
        }

        StyledTextSink target = null;

        // Link nodes redirect their children into a fresh builder, and target keeps the real sink,
        // so the collected text can be emitted afterwards as one pair.
        if (node instanceof InlineLinkNode
            || node instanceof RefNode
            || node instanceof AutoLink)
        {
            target = sink;
            sink = new StyledTextBuilder();
        }

        {
            // Separators between children: setIndex(1) after a list item and setIndex(2) after any
            // other block. Nothing is added before the first child or after an inline node.
            boolean afterBlock = false;
            Boolean listItem = false;
            for (Node child = node.getFirstChild();
                 child != null; child = child.getNext())
            {
                if (listItem) {
                    sink.setIndex(1);
                } else if (afterBlock) {
                    sink.setIndex(2);
                }
                renderNode(child, sink, state);
                listItem = child instanceof ListItem;
                afterBlock = child instanceof Block
                    && !listItem;
            }
        }

        // --- STYLE: POP
        if (node instanceof InlineLinkNode) {
            final InlineLinkNode linkNode
                = (InlineLinkNode)node;
            final String url = linkNode.getUrl().toString();
            // The cast holds because sink was replaced by a StyledTextBuilder for every
            // InlineLinkNode above.
            final String text = ((StyledTextBuilder)sink).getText();

            // Images show their alt text wrapped, so ![logo](a.png) becomes [Image: logo] linked
            // to a.png.
            target.setPair(node instanceof Image
                ? "[Image: " + text + "]"
                : text, url);
            sink = target;
        } else if (node instanceof AutoLink) {
            final AutoLink autoLink = (AutoLink)node;
            final String url = autoLink.getText().toString();

            // The link shows its address: a <...> autolink has no child text.
            target.setPair(url, url);
            sink = target;
        } else if (node instanceof RefNode) {
            final RefNode refNode = (RefNode)node;
            @Nullable final String text
                = StringUtils.emptyToNull(((StyledTextBuilder)sink).getText());

            @Nullable final String referenceRaw
                = refNode.getReference().toString();
            @Nullable final String reference
                = StringUtils.emptyToNull(referenceRaw);
            @Nullable final String index = reference != null
                ? (String)state.references.get(reference)
                : null;

            if (text != null && index != null) {
                target.setPair(text, index);
            } else if (text != null) {
                target.getLogger(text);
            }
        } else if (node instanceof BulletList
            || node instanceof OrderedList)
        {
            -- state.listDepth;
        }

        // Reverts from this node's state back to the parent's, closing any inline code or block
        // background that the node opened.
        renderTransition(sink, state, originalState);
        // --- STYLE: POP
    }

    /**
     * Compares two states and emits only what changes. Bold, italic, monospace and strikethrough
     * are set from the target state on every call. Backgrounds, padding and heading indent change
     * only when their counter crosses zero in one direction.
     */
    private void renderTransition(StyledTextSink sink, RenderState originalState,
                                  RenderState state)
    {
        // Inline code is padded with one space on each side inside its background: the leading
        // space is written after the background starts, and the trailing one before it ends.
        if (originalState.inlineCode == 0 && state.inlineCode > 0) {
            sink.setBackground(this.style);
            sink.getLogger(" ");
        }

        sink.setBold(state.strong != 0);
        sink.setItalic(state.emphasis != 0);
        sink.setMonospace(state.code != 0);
        sink.setStrikethrough(state.strike != 0);

        // Entering the first block sets the line background; leaving the last one clears it and
        // adds a block gap.
        if (originalState.block == 0 && state.block > 0) {
            sink.setLineBackground(this.style);
        } else if (originalState.block > 0 && state.block == 0) {
            sink.setLineBackground(null);
            sink.setIndex(2);
        }

        if (originalState.inlineCode > 0 && state.inlineCode == 0) {
            sink.getLogger(" ");
            sink.setBackground(null);
        }

        if (originalState.headingLevel == 0 && state.headingLevel > 0) {
            // Level 1 gives indent 6 - 2 = 4, level 2 gives 2, and level 3 or deeper gives 0
            // because of the max.
            sink.setIndentLevel(Math.max(6 - (state.headingLevel * 2), 0));
        } else if (originalState.headingLevel > 0
            && state.headingLevel == 0)
        {
            sink.setIndentLevel(0);
        }
    }

    private static Document parse2(String markdown)
    {
        // Parsing runs under the class lock, so concurrent calls parse one at a time.
        synchronized (MarkdownRenderer.class) {
            // CRLF is replaced before lone CR, so a CRLF pair becomes one line break instead of
            // two.
            final String source
                = markdown.replace("\r\n", "\n").replace("\r", "\n");

            return Parser.builder(OPTIONS)
                .build().parse(source);
        }
    }

    /**
     * Walks the whole tree and maps each trimmed reference label to its trimmed URL. Entries with
     * an empty label or URL are skipped, and a later duplicate label overwrites the earlier one.
     */
    private static void collectReferences(@NotNull Node node,
                                          @NotNull Map references)
    {
        if (node instanceof Reference) {
            final Reference reference = (Reference)node;
            @Nullable final String index
                = StringUtils.trimToNull(reference.getReference().toString());
            @Nullable final String url
                = StringUtils.trimToNull(reference.getUrl().toString());

            if (index != null && url != null) {
                references.put(index, url);
            }
        }

        for (Node child = node.getFirstChild();
                child != null; child = child.getNext())
        {
            collectReferences(child, references);
        }
    }
}
