/*
 * A titled source of getCount indexed lines, each with a kind, text, an optional value, optional
 * style spans and an optional list of items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StyledLineSource {

    @NotNull
    String getTitle();

    int getCount();

    SegmentKind getKind(int index);

    String getText(int index);

    @Nullable
    Object getValue(int line);

    @Nullable
    StyleKind[] getSpans(int index);

    @Nullable
    List getItems(int index);
}
