/*
 * Represents a named category node in a tree. It holds a depth, an optional sort order, a display
 * count and an ordered child list. Rendering writes the name, bold when the branches setting asks
 * for it, followed by " (n)" when the count is positive. The bold flag is read once when the class
 * loads, so a later change to the setting does not affect existing rendering. Children are
 * replaced as a whole and exposed only as a read-only view.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LabelledItem implements NodeRef {

    /*-------------------------------*-Members-*--------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    private static final boolean showCategoryBold = new BranchCategoryBoldSetting().getValueSynchronized();

    /**
     * Owned by this node. Outside code sees it only through getChildren and changes it only
     * through setChildren.
     */
    private final List childList = new ArrayList<>();
    private final String name;
    private final int depth;
    private final SortOrder parent;
    /**
     * Written by setType and read when rendering. It starts at 0, which means no suffix.
     */
    private int count;


    /*-----------------------------*-Constructors-*------------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/
    public LabelledItem(String name, int depth, @Nullable SortOrder parent) {
        this.name = name;
        this.depth = depth;
        this.parent = parent;
    }


    /*----------------------------*-Public methods-*---------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    public static void appendLabel(@NotNull NodeRef item, int count, @NotNull StyledTextSink sink) {
        // Only the name is wrapped in bold; the count suffix keeps the normal weight.
        if (LabelledItem.showCategoryBold) {
            sink.setBold(true);
        }

        sink.getLogger(item.getName());
        if (LabelledItem.showCategoryBold) {
            sink.setBold(false);
        }

        // For name "feature" and count 3, the pieces passed are "feature", " (", "3", ")". A count
        // of 0 or less adds nothing after the name.
        if (count > 0) {
            sink.getLogger(" (");
            sink.getLogger(String.valueOf(count));
            sink.getLogger(")");
        }
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final int getType() {
        // Returns the depth given to the constructor, not the count.
        return this.depth;
    }

    @Override
    @Nullable
    public SortOrder getSortOrder() {
        return this.parent;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    /*---------------------------*-Action-interfaces-*-------------------------*\
    |+------------------------------------------------------------------------+|
    \*------------------------------------------------------------------------*/

    @Override
    @Nullable
    public PaintableImage createRenderer(@NotNull CompositeGraphLayer compositeGraphLayer) {
        return null;
    }

    @Override
    public void render(@NotNull RendererRegistry rendererRegistry, @NotNull StyledTextSink styledTextSink, @NotNull DateFormatFactory dateFormatFactory) {
        // Uses the count last stored by setType.
        appendLabel(this, this.count, styledTextSink);
    }

    @Override
    public void renderWith(@NotNull RendererRegistry rendererRegistry, @NotNull ValueSink valueSink, @NotNull DateFormatFactory dateFormatFactory, @NotNull BiConsumer biConsumer) {
    }

    @Override
    public final String getLabel() {
        return this.name;
    }

    @Override
    public final void setType(int count) {
        // Stores the display count used by render; the depth is unaffected.
        this.count = count;
    }

    @NotNull
    public List getChildren() {
        // A read-only view of the live list, so it reflects later setChildren calls.
        return Collections.unmodifiableList(this.childList);
    }

    public void setChildren(@NotNull List children) {
        // Set size equals list size only when no two children are equal under equals/hashCode. The
        // check runs before the old children are cleared.
        Assertions.assertTrue(new HashSet(children).size() == children.size());
        this.childList.clear();
        this.childList.addAll(children);
    }
}
