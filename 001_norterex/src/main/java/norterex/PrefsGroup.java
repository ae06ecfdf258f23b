/*
 * Indexed group of PrefsNode entries with lookup, removal, and bulk reads and writes through part
 * readers and writers, plus inherited transactions. ConfigUtils relies on readAll and writeAll to
 * keep one string per entry.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PrefsGroup extends Transactions {

    @NotNull
    PrefsNode getFirst();

    @NotNull
    PrefsNode get(int index);

    void add(@NotNull PrefsNode node);

    /**
     * Appends a new empty node to this group and returns it.
     */
    @NotNull
    PrefsNode newEntry();

    void forEach(@NotNull Consumer<PrefsNode> consumer);

    @Nullable
    PrefsNode findFirst(@NotNull Predicate<PrefsNode> predicate);

    @Nullable
    PrefsNode findNode(@NotNull String child, @NotNull String part);

    @NotNull
    PrefsNode getOrAddNode(@NotNull String child, @NotNull String part);

    @NotNull
    List<PrefsNode> getNodes();

    /**
     * Applies the reader to each entry; ConfigUtils.readValues uses it to collect one string per
     * entry.
     */
    @NotNull
    List readAll(@NotNull PartReader partConverter);

    void remove(@NotNull PrefsNode node);

    void removeIf(@NotNull Predicate<PrefsNode> predicate);

    boolean isEmpty();

    void addAll(@NotNull Collection values);

    /**
     * ConfigUtils.writeValues passes a writer that puts each value as a string under the empty
     * key.
     */
    void writeAll(@NotNull Collection values, @NotNull PartWriter partConverter);

    void clear();

}
